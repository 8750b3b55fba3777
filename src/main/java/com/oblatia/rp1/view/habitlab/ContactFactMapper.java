/*
 * Turns a fact keyed by a contact lookup string into a bar chart row. It shows the contact's
 * display name when found and the raw key otherwise. The contact, possibly null, is passed to the
 * image loader. A null fact yields null, and rows carry no package, so filtering never applies.
 */
package com.oblatia.rp1.view.habitlab;

import android.graphics.drawable.Drawable;

import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.facts2.Fact;

final class ContactFactMapper implements FactMapper {

	@Override
	public BarChartItem toFactItem(Fact fact, ValueFormatter valueFormatter,
			int baseColor) {
		
		if (fact == null) return null;
		
		ContactProvider provider = new ContactProvider(GlobalContext.getInstance());
		ContactImageLoader imageLoader = new ContactImageLoader(GlobalContext.getInstance());

		Contact contact = provider.findContact((String)fact.key);
		
		String name = (contact == null) ? (String)fact.key : contact.displayName;
		
		String label = valueFormatter.format((Long)fact.value);
		
		Drawable image = imageLoader.loadDrawable(contact);
		
		return new BarChartItem(name, label, image, baseColor);
	}
}
