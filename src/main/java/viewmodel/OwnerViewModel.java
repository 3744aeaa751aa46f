package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONObject;

/**
 * Holds the owner home's data across tab switches: the user's unit outstandings
 * (GET userunitoutstanding), observed by HomeFragment and cleared with the activity.
 */
public class OwnerViewModel extends ViewModel {
    public MutableLiveData<JSONObject> outstandingData = new MutableLiveData<>();
}
