/*
 * Shows a list of summary facts: SMS and call counts, the most contacted person, usage time and
 * top apps. setFacts maps each fact by its name to a FactItem with a string template and an icon.
 * It then builds rows through FactsAdapter and adds them to a LinearLayout inside the inflated
 * view. onCreateView must run before setFacts, because setFacts reads the stored view. factPeriod
 * is restored from saved state or arguments and written back in onSaveInstanceState.
 */
package com.oblatia.rp1.view.habitlab;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppIconCache;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.Accumulator;
import com.oblatia.rp1.core.facts2.Fact;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.font.FontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * User view that displays facts using a facts fragment.
 */
public final class FactsFragment extends Fragment implements FactsView {
	
	private View view;
	private Period factPeriod;
	private AppIconCache appIconLoader;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation the arguments bundle stands in for saved state, so the fragment must
		// be created with arguments; a null bundle is dereferenced on the next line.
		savedInstanceState = (savedInstanceState == null)
							? getArguments() 
							: savedInstanceState;
		
		if (savedInstanceState.containsKey("factPeriod")) {
			factPeriod = (Period) savedInstanceState.getSerializable("factPeriod");
		}
		
		// One icon cache serves every app fact handled in setFacts.
		appIconLoader = new AppIconCache(GlobalContext.getInstance());
	}
	
	@Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
       
        instanceState.putSerializable("factPeriod", factPeriod);
    }
	
	@Override 
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug("FactsFragment", "onCreateView");
		view = inflater.inflate(R.layout.habitlab_fact_fragment, container, false);
		FontManager.applyDefaultFont(view);
		return view;
	}
	

	/**
	 * Displays facts with this fragment by converting them to
	 * items this fragment understands.
	 */
	@Override
	public void setFacts(List<Fact> rawFacts, Period factPeriod, Accumulator summary, ValueFormatter formatter) {
		AppLog.debug("FactsFragment", "setFacts");
     
		List<FactItem> factItems = new ArrayList<FactItem>();
		
		// Null facts and facts with a null name are logged and skipped, and names matching no
		// branch are dropped silently.
		for (Fact fact : rawFacts) {
			AppLog.debug("FactsFragment", "checking fact " + fact);
			
			if (fact == null) {
				AppLog.warn("FactsFragment", "fact == null!");
				continue;
				
			} else if (fact.name == null) {
				AppLog.warn("FactsFragment", "Invalid fact type: " + fact.toString());
				
			} else if (fact.name.equals("sms-sent")) {
				AppLog.debug("FactsFragment", "sent sms");
				
				// Count values are cast to Long and shown as plain decimal text, so 12 becomes
				// "12".
				String label = ((Long)fact.value).toString();
				FactItem item = FactItem.withOneValue(
						R.string.habitlab_fact_text_avg_sms, label, R.drawable.ic_action_message);
				
				factItems.add(item);
				
			} else if (fact.name.equals("calls-made")) {
				AppLog.debug("FactsFragment", "calls made");
				
				String label = ((Long)fact.value).toString();
				FactItem item = FactItem.withOneValue(
						R.string.habitlab_fact_text_avg_calls, label, R.drawable.ic_action_call);
				
				factItems.add(item);
				
			} else if (fact.name.equals("most-contacted-person")) {
				AppLog.debug("FactsFragment", "most contacted");
				
				ContactProvider contactProvider = new ContactProvider(GlobalContext.getInstance());
				Contact contact = contactProvider.findContact((String)fact.key);
				
				String number = (contact != null) ? contact.displayName : (String)fact.key;
				
				// The fact object itself is changed so mostContactedFact formats the display name,
				// and the caller's list sees the new key too.
				fact.key = number; // change fact key to display name

				FactItem item = FactItem.mostContactedFact(
						R.string.habitlab_fact_text_most_contacted, fact, R.drawable.ic_action_call);
				
				factItems.add(item);
				
			} else if (fact.name.equals("phone-usage")) {
				AppLog.debug("FactsFragment", "phone usage");
				
				// Duration labels are built with the activity, so setFacts expects the fragment to
				// be attached.
				String durationLabel = CommonUtils.formatDurationLabel(getActivity(), (Long)fact.value);
				FactItem item = FactItem.withOneValue(
						R.string.habitlab_fact_text_apps_time_today, durationLabel, R.drawable.ic_action_time);
				
				factItems.add(item);
				
			} else if (fact.name.equals("top-used-apps")) {
				
				// Apps that AppInfo cannot resolve are left out rather than shown as unknown.
				AppInfo information = AppInfo.forPackage((String) fact.key);
				
				if (information != null) {

					String durationLabel = CommonUtils.formatDurationLabel(getActivity(), (Long)fact.value);

					Drawable icon = appIconLoader.getDrawable(information.packageName);
					
					FactItem item = FactItem.withTwoValues(
							R.string.habitlab_fact_text_app_most_used, information.label, durationLabel, icon);
					
					factItems.add(item);
				}
				
			} else if (fact.name.equals("top-accessed-apps")) {
				
				AppInfo information = AppInfo.forPackage((String) fact.key);
				
				if (information != null) {

					Drawable icon = appIconLoader.getDrawable(information.packageName);
					
					FactItem item = FactItem.withTwoValues(
							R.string.habitlab_fact_text_app_most_accessed, information.label, ((Long)fact.value).toString(), icon);
					
					factItems.add(item);
				}
			}
		}
		
      	// The adapter serves only as a row factory; every row is built eagerly and added to a
      	// plain LinearLayout.
      	ListAdapter adapter = new FactsAdapter(this, getActivity(), R.layout.habitlab_fact_item, factItems);
      	
      	LinearLayout listView = (LinearLayout)this.view.findViewById(R.id.habitlab_facts_list);
      	// Clears the rows from an earlier setFacts call so repeated calls don't stack them.
      	listView.removeAllViews(); // clear
      	
      	for (int i = 0; i < factItems.size(); i++) {
      		View itemView = adapter.getView(i, null, listView);
          	listView.addView(itemView);
      	}
      	
      	listView.requestLayout();
	}
}
