package viewmodels;

import obvira.appsociety.request.current_society.Unit;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * The trial units shown in WelcomeAddResidentsActivity, observed to redraw the list.
 */
public class UnitsViewModel extends ViewModel {
    public MutableLiveData<List<Unit>> units = new MutableLiveData<>();
}
