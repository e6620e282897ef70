package com.bralerix.plugin.kika.model.app;

import java.util.List;

/**
 * The theme API's recommend list: the data of ResultData&lt;ResourceList&gt;.
 */
public class ResourceList {

    /**
     * Gson leaves this null when the reply lacks the field.
     */
    public List<Item> resourceList;
}
