package obvira.appsociety.request.current_society;

import k4.c_2;

public class MemberClass {
    /**
     * A boxed Long that may be null; unboxing a null throws NullPointerException.
     */
    @c_2("MemberClassId")
    public Long memberClassId;

    @c_2("MemberClassDesc")
    public String memberClassDesc;


    @Override
    public String toString() {
        return memberClassDesc;
    }
}
