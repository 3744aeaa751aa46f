package viewmodel;

import obvira.appsociety.request.stock.models.StockModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * The society's stock items, shared by StockActivity, its adapter and AddStockFragment; the
 * activity observes it to redraw the list.
 */
public class StockViewModel extends ViewModel {
    public MutableLiveData<List<StockModel>> stockList = new MutableLiveData<>();
}
