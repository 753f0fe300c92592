/*
 * Holds one key and value, their display titles and a unit, with each field mapped by Gson to the
 * JSON name given in SerializedName.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestInputData {
    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("key_title")
    public String keyTitle;
    @Expose
    @SerializedName("unit")
    public String unit;
    @Expose
    @SerializedName("value")
    public String value;
    @Expose
    @SerializedName("value_title")
    public String valueTitle;
}
