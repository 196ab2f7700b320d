/*
 * Adds one text field to the shared request fields; building it from a filled BaseRequest leaves
 * only that field to set.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.annotations.SerializedName;

public class RegionEnterRequest extends BaseRequest {

    public RegionEnterRequest() {
        super();
    }

    public RegionEnterRequest(BaseRequest baseRequest) {
        super(baseRequest);
    }

    @SerializedName(value = "did_enter_region")
    private String didEnterRegion;

    public void setDidEnterRegion(String didEnterRegion) {
        this.didEnterRegion = didEnterRegion;
    }
}
