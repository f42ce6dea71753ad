package se.solrovex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import se.solrovex.R;
import se.solrovex.api.model.FilterItem;
import se.solrovex.api.model.Option;
import se.solrovex.api.model.SearchFilter;
import se.solrovex.api.model.TypeFilter;
import se.solrovex.manager.FilterManager;
import se.solrovex.manager.Manager;
import se.solrovex.widget.CustomDatePickerView;
import se.solrovex.widget.CustomSpinnerView;

/**
 * The filter screen of the category that the filter manager holds: a choice for the type, a date
 * range and each of the category's filters. Done hands the choices to the filter manager and
 * shows the results.
 */
public class FilterActivity extends BaseFragmentActivity {

    private CustomSpinnerView mTypeSpinner;
    private CustomDatePickerView mDateFrom;
    private CustomDatePickerView mDateTo;
    private final List<FilterItem> mItems = new ArrayList<FilterItem>();
    private final List<CustomSpinnerView> mItemSpinners = new ArrayList<CustomSpinnerView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        final ArrayList<String> types = new ArrayList<String>();
        types.add(getString(R.string.all));
        for (TypeFilter typeFilter : Manager.getContentManager().getTypeFilters()) {
            types.add(typeFilter.getTitle());
        }
        mTypeSpinner = (CustomSpinnerView) findViewById(R.id.spinner_type);
        mTypeSpinner.setup(getSupportFragmentManager(), types);
        mDateFrom = (CustomDatePickerView) findViewById(R.id.date_from);
        mDateFrom.setup(getSupportFragmentManager(), false);
        mDateTo = (CustomDatePickerView) findViewById(R.id.date_to);
        mDateTo.setup(getSupportFragmentManager(), true);

        final ViewGroup items = (ViewGroup) findViewById(R.id.filter_items);
        final Integer searchFilterId = Manager.getFilterManager().getSearchFilterId();
        for (SearchFilter searchFilter : Manager.getContentManager().getSearchFilters()) {
            if (searchFilterId != null && String.valueOf(searchFilterId).equals(searchFilter.getId())) {
                mItems.addAll(searchFilter.getFilterItems("place"));
                mItems.addAll(searchFilter.getFilterItems("event"));
            }
        }
        for (FilterItem item : mItems) {
            final TextView title = new TextView(this);
            title.setText(item.getTitle());
            items.addView(title);
            final ArrayList<String> labels = new ArrayList<String>();
            labels.add(getString(R.string.all));
            for (Option option : item.getOptions()) {
                labels.add(option.getLabel());
            }
            final CustomSpinnerView spinner = new CustomSpinnerView(this);
            spinner.setPadding(0, 16, 0, 16);
            spinner.setup(getSupportFragmentManager(), labels);
            items.addView(spinner, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mItemSpinners.add(spinner);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final View v = expandActionView(menu, R.menu.menu_filter, R.id.menu_done);
        ((TextView) v.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        v.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResults();
            }
        });
        return true;
    }

    /** Index 0 of every choice is "all", which sets nothing. */
    private void showResults() {
        final FilterManager filterManager = Manager.getFilterManager();
        final int type = mTypeSpinner.getSelectedIndex();
        if (type > 0) {
            final TypeFilter typeFilter = Manager.getContentManager().getTypeFilters().get(type - 1);
            filterManager.setFilter(typeFilter.getSearchParameter(), typeFilter.getSelectedFilter());
        }
        for (int i = 0; i < mItems.size(); i++) {
            final int option = mItemSpinners.get(i).getSelectedIndex();
            if (option > 0) {
                filterManager.setFilter(mItems.get(i).getName(),
                        mItems.get(i).getOptions().get(option - 1).getValue());
            }
        }
        final long from = mDateFrom.getSelectedDate();
        final long to = mDateTo.getSelectedDate();
        filterManager.setDateRange(from > 0 ? from : null, to > 0 ? to : null);

        startActivity(new Intent(this, SearchResultActivity.class)
                .putExtra(SearchResultActivity.EXTRA_SEARCH_RESULT_TITLE, getIntent().getStringExtra("title")));
        finish();
    }
}
