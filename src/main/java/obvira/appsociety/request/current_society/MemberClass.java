/*
 * Pairs a member class id, boxed so it can be null, with its description.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class MemberClass {
    @SerializedName("MemberClassId")
    public Long memberClassId;

    @SerializedName("MemberClassDesc")
    public String memberClassDesc;


    /**
     * Prints as the description alone.
     */
    @Override
    public String toString() {
        return memberClassDesc;
    }
}
