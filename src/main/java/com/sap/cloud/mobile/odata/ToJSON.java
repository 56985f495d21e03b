package com.sap.cloud.mobile.odata;

import com.sap.cloud.mobile.odata.json.JsonValue;

/**
 * Entities as JSON text (the JSON format of OData 4.0).
 */
public abstract class ToJSON {
    /**
     * The entity's values as JSON text; flags are the writer's bind options (see
     * JsonValue.fromEntityValue).
     */
    public static String entity(EntityValue entity, int flags) {
        DataContext context = new DataContext(null);
        context.setBindOptions(flags);
        return JsonValue.fromEntityValue(entity, context).toString();
    }
}
