/*
 * Finds the most contacted person in a period and shows their picture, contact count and name.
 * loadData runs in the background and asks the fact store for the single top contact. When the
 * period has none, it falls back to all time, then resolves the contact and loads its picture.
 * updateView fills the views from those fields, or shows a no-contact text when nothing was
 * resolved.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.facts.Period;
import com.oblatia.rp1.core.facts2.Fact;

import java.util.List;

/**
 * Provides information about the most contacted contact.
 * <p/>
 * The {@link #loadData(Period)} function will load the most contacted contact information and
 * {@link #updateView()} will update the {@link InfoSnippetLoader#contentView} to display that
 * data.
 */
final class MostContactedLoader extends InfoSnippetLoader {

    private Contact contact;
    private Drawable icon;
    private long times;
    /**
     * Set to false when the all-time fallback is used, which switches the wording to the until
     * text.
     */
    private boolean showsRecent = true;

    private HabitLabMainFragment fragment;
    private ImageView iconView;
    private TextView timesView;
    private TextView textView;


    @Override
    protected final void updateView() {
        if (contact != null) {
            iconView.setImageDrawable(icon);
            timesView.setText(Long.toString(times));

            int textId = showsRecent ? R.string.fact_most_contacted_text :
                    R.string.fact_most_contacted_until_text;

            textView.setText(String.format(fragment.getString(textId), contact.displayName));
        } else {
            textView.setText(R.string.fact_most_contacted_none_text);
        }
    }

    @Override
    protected final void loadData(Period period) {
        ContactImageLoader imageLoader = new ContactImageLoader(context);
        List<Fact> facts = dataStore.getTopContacts(period, 1);
        if (facts.isEmpty()) {
            // For example, an empty period but an all-time top contact with value 12 gives times
            // 12 and the until wording.
            facts = dataStore.getTopContacts(Period.allTime(), 1);
            showsRecent = false;
        }

        if (!facts.isEmpty()) {
            final Fact fact = facts.get(0);
            contact = new ContactProvider(context).findContact((String) fact.key);
            // When the key matches no contact, the method stops with contact null, so updateView
            // shows the none text.
            if (contact == null) {
                return;
            }
            // The value is read through Number, so both integer and long counts convert to a long.
            times = ((Number) fact.value).longValue();
            icon = imageLoader.loadDrawable(contact);
        }
    }

    public MostContactedLoader(HabitLabMainFragment parent, final int contentId, final int titleId,
                               final int bodyId, final int pagerId, final int loadingId) {
        // The base class hides the contact block and shows its loading view until loading
        // finishes.
        super(parent, R.id.habitlab_contact_main, R.id.habitlab_contact_loading);
        fragment = parent;

        iconView = (ImageView) parent.rootView
                .findViewById(R.id.habitlab_main_most_contacted_icon);
        timesView = (TextView) parent.rootView.findViewById(R.id.habitlab_main_most_contacted_times);
        textView = (TextView) parent.rootView.findViewById(R.id.habitlab_main_most_contacted_text);
    }
}
