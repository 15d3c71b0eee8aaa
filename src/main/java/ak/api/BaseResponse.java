/*
 * Common JSON envelope decoded by Gson, reading the return code and the description from whichever
 * of several key spellings the server sends.
 */
package ak.api;

import com.google.gson.annotations.SerializedName;

public class BaseResponse{
    /**
     * If none of these keys is present, the field keeps its default of 0.
     */
    @SerializedName(value = "mReturnCode", alternate = {"return_code", "RETURN_CODE", "ret", "code"})
    private int returnCode;
    @SerializedName(value = "description", alternate = "msg")
    private String description;

    public String getDescription(){
        // Never returns null: a missing description comes back as an empty string.
        return description==null?"":description;
    }

    public int getReturnCode(){
        return returnCode;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setReturnCode(int returnCode){
        this.returnCode = returnCode;
    }
}
