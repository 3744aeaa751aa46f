package viewmodel;

import obvira.appsociety.request.staff_managment.models.Staff;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * The society's staff list, shared by StaffManagementActivity and its fragments and adapter; the
 * activity observes it to redraw the list.
 */
public class StaffViewModel extends ViewModel {
    public MutableLiveData<ArrayList<Staff>> staffData = new MutableLiveData<>();
}
