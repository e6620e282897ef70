/*
 * Decides whether this app's charging lock screen should run, combining a user preference in the
 * default SharedPreferences with a shared file that another app may have claimed. init loads the
 * preference and starts a ReadTask, whose onPostExecute calls onReadTerminate on the main thread;
 * that sets isCurrentShouldOpen and, when both flags hold, starts ScreenStatusService, preloads a
 * native ad and writes FileUtils.OPEN through a WriteTask. setOpen(false) and onTerminate write
 * FileUtils.CLOSE back. init must run first, since every task and service start uses mContext. The
 * singleton also carries the ad view and ad-click flag that BatteryActivity hands over when an ad
 * is clicked while locked.
 */
package com.zalrara.batterymodule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.zalrara.batterymodule.ad.FacebookUtils;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.utils.FileUtils;
import com.zalrara.batterymodule.utils.PackageUtils;

import org.json.JSONObject;

public class BatteryLockScreenManager {
    /**
     * Preference key for the user's on/off choice; a missing key reads as true.
     */
    private static final String isOpenLockScreen = "isOpenLockScreen";
    private View mFacebookAdView;
    /**
     * User preference mirror. ReadTask can also force it to false from its background thread when
     * the shared file cannot be created.
     */
    private boolean isOpen;
    private SharedPreferences mSharedPreference;
    private Context mContext;
    /**
     * Result of the last ReadTask: true when no other installed app claims the file. Set only by
     * onReadTerminate and cleared by setOpen(false).
     */
    private boolean isCurrentShouldOpen;
    /**
     * Set by BatteryActivity when an ad is clicked while the keyguard is locked.
     */
    private boolean isAdClickBeforeUnlock;
    private static BatteryLockScreenManager mInstance;
    /**
     * Kept so onTerminate can cancel a pending read; replaced by each init and setOpen(true).
     */
    private AsyncTask mReadTask;
    private WriteTask mWriteTask;

    private BatteryLockScreenManager() {}

    /**
     * Created lazily on first call; every caller shares the same flags and tasks.
     */
    public static BatteryLockScreenManager getInstance() {
        if (mInstance == null) {
            mInstance = new BatteryLockScreenManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Without preferences the lock screen defaults to on, matching the missing-key default.
        if (null != mSharedPreference) {
            isOpen = mSharedPreference.getBoolean(isOpenLockScreen, true);
        } else {
            isOpen = true;
        }
        // An AsyncTask can execute only once, so each init call gets a new ReadTask.
        mReadTask = new ReadTask();
        mReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Turning the lock screen off writes 1 to the shared file, clears isCurrentShouldOpen and
     * sends the service the "com.zalrara.batterymodule" action.
     */
    public void setOpen(boolean isOpen) {
        if (null != mSharedPreference) {
            mSharedPreference.edit().putBoolean(isOpenLockScreen, isOpen).apply();
        }
        this.isOpen = isOpen;
        if (!isOpen) {
            // This task is kept in a local, not in the mWriteTask field, so onTerminate cannot
            // cancel it.
            WriteTask writeTask = new WriteTask(FileUtils.CLOSE);
            writeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isCurrentShouldOpen = false;

            Intent intent = new Intent(mContext,
                    ScreenStatusService.class);
            intent.setAction(ScreenStatusService.ACTION_CLOSE);
            mContext.startService(intent);

        } else {
            // Turning it on again reads the shared file anew, so the lock screen is claimed
            // unless another app holds it.
            mReadTask = new ReadTask();
            mReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Example: the preference is true but another app holds the file, so onReadTerminate(false)
     * leaves this returning false.
     */
    public boolean isOpen() {
        return isOpen && isCurrentShouldOpen;
    }

    public void setFacebookAdView(View adView) {
        // A null view is ignored, so the previously stored view is kept.
        if (adView != null) {
            this.mFacebookAdView = adView;
        }
    }

    public View getFacebookAdView() {
        return mFacebookAdView;
    }

    public void setAdClickBeforeUnlock(boolean is) {
        this.isAdClickBeforeUnlock = is;
    }

    public boolean getIsAdClickBeforeUnlock() {
        return isAdClickBeforeUnlock;
    }

    /**
     * Inner class, so it reads and writes the outer mContext, isOpen and mSharedPreference.
     */
    public class ReadTask extends AsyncTask {
        private boolean isOtherExists = false;

        /**
         * Another app counts as active only if the file holds isOpen 0 and a pkgName starting with
         * "com." that differs from ours and is installed. Missing or unparsable JSON leaves
         * isOtherExists false.
         */
        @Override
        protected String doInBackground(Object[] params) {
            if (FileUtils.fileIsExists(FileUtils.getFilePath())) {
                String pageContent = FileUtils.readStringFromFile(mContext,FileUtils.getFilePath());
                if (!TextUtils.isEmpty(pageContent)) {
                    try {

                        JSONObject jsonObject = new JSONObject(pageContent);
                        int isOtherLockScreenOpen = jsonObject.optInt("isOpen");
                        String pkgName = jsonObject.optString("pkgName");


                        if (isOtherLockScreenOpen == FileUtils.OPEN &&
                                !TextUtils.isEmpty(pkgName) &&
                                pkgName.startsWith("com.") &&
                                !pkgName.equals(mContext.getPackageName()) &&
                                PackageUtils.isPackageInstalled(pkgName,mContext)) {
                            isOtherExists = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // If the file is missing and cannot be created, the lock screen is switched off
                // and the preference persisted as false, so later inits also start disabled.
                if (!FileUtils.createFile(FileUtils.getFilePath())) {
                    isOpen = false;
                    if (null != mSharedPreference) {
                        mSharedPreference.edit().putBoolean(isOpenLockScreen, false).apply();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Inverts the finding: no other owner means this app should open. isOtherExists is
            // reset afterwards, though an AsyncTask instance cannot run again anyway.
            onReadTerminate(!isOtherExists);
            isOtherExists = false;
        }

    }




    /**
     * CLOSE is written only if this app had claimed the file. That write is a local task, so the
     * cancels below never stop it; cancel(true) may interrupt a running read, while cancel(false)
     * only skips a write that has not started.
     */
    public void onTerminate() {
        if (isCurrentShouldOpen) {
            WriteTask writeTask = new WriteTask(FileUtils.CLOSE);
            writeTask.setContent(FileUtils.CLOSE);
            writeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (null != mReadTask) {
            mReadTask.cancel(true);
        }

        if (null != mWriteTask) {
            mWriteTask.cancel(false);
        }
    }

    /**
     * Cases: should-open and preference on claim the file; should-open with preference off (turned
     * off, or file creation failed) writes CLOSE; no should-open does nothing, leaving the other
     * app's claim alone.
     */
    public void onReadTerminate(boolean isCurrentShouldOpen) {
        this.isCurrentShouldOpen = isCurrentShouldOpen;
        if (isCurrentShouldOpen && isOpen) {

            ScreenStatusService.startService(mContext);

            FacebookUtils.getInstance().loadFacebookNativeAd(mContext,mContext.getString(R.string.facebook_ad_unit_id));

            // The constructor already stores OPEN; setContent repeats the same value.
            mWriteTask = new WriteTask(FileUtils.OPEN);
            mWriteTask.setContent(FileUtils.OPEN);
            mWriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!isOpen && isCurrentShouldOpen) {
            mWriteTask = new WriteTask(FileUtils.CLOSE);
            mWriteTask.setContent(FileUtils.CLOSE);
            mWriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Writes one status value through FileUtils.writeCurrentPkg on the thread pool.
     */
    public class WriteTask extends AsyncTask {

        /**
         * The -1 start value is always replaced by the constructor argument.
         */
        private int content = -1;

        public WriteTask(int content) {
            this.content = content;
        }
        @Override
        protected  synchronized Object doInBackground(Object[] params) {
            FileUtils.writeCurrentPkg(mContext, content);
            return null;
        }

        /**
         * Only CLOSE or OPEN are accepted; any other value keeps the current content.
         */
        public void setContent(int content) {
            if (content == FileUtils.CLOSE || content == FileUtils.OPEN) {
                this.content = content;
            }
        }
    }



}
