package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import items.UnitItem;

/**
 * The units being set up in WelcomeSetupSocietyActivity, with the edits made in UnitAdapter.
 */
public class UnitViewModel extends ViewModel {
    public List<UnitItem> items = new ArrayList<>();
}
