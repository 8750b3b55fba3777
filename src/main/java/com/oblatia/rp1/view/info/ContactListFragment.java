/*
 * Info-grid variant listing the selected profile's allowed contacts, shown only while that profile
 * blocks calls or messages. Contacts are fetched by lookup keys taken from the allowed numbers.
 * Contacts with photos go to the front, and the header names which of calls, messages or both are
 * blocked.
 */
package com.oblatia.rp1.view.info;

import android.os.Bundle;
import android.widget.ImageView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactImageLoader;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.profile.BlockFlags;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.contact.ContactListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactListFragment extends InfoGridFragment {
   private ContactImageLoader contactCache;

   protected final void loadItemIcon(Object item, ImageView iconView) {
      Contact contact = (Contact)item;
      // A contact whose photo id is zero or less gets the default picture instead of a photo
      // lookup.
      if(contact.photoId > 0L) {
         iconView.setImageBitmap(this.contactCache.loadPhoto(contact));
      } else {
         iconView.setImageResource(R.drawable.ic_contact_picture);
      }
   }

   public ContactListFragment() {
      this(0);
   }

   public ContactListFragment(int flags) {
      super(flags, ContactListActivity.class);
   }

   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // This must run after super.onActivityCreated, because that call is where this.context is
      // set.
      this.contactCache = new ContactImageLoader(this.context);
   }

   protected final void loadItems() {
      ContactProvider contactProvider = new ContactProvider(this.context);
      Iterator contactIterator = ((List)contactProvider.getContactsByLookupKeys(new ArrayList(this.settings.getAllowedNumbers()))).iterator();

      while(contactIterator.hasNext()) {
         Contact contact = (Contact)contactIterator.next();
         // front is true only for contacts with a photo, so pictured contacts fill the visible
         // slots first and photo-less ones queue at the end.
         this.insertItem(contact, contact.photoId != 0L);
      }

   }

   protected final boolean hasFilter() {
      BlockFlags blockFlags = ProfileProvider.getInstance().getSelectedProfile().getBlockFlags();
      return blockFlags.getBlockCalls() || blockFlags.getBlockMessages();
   }

   protected final String getHeaderText() {
      String headerText;
      if(this.hasFilter()) {
         BlockFlags blockFlags = ProfileProvider.getInstance().getSelectedProfile().getBlockFlags();
         boolean blockCalls = blockFlags.getBlockCalls();
         boolean blockMessages = blockFlags.getBlockMessages();
         String[] headers = this.getResources().getStringArray(this.isListEmpty()?R.array.knob_contacts_header_none:R.array.knob_contacts_header);
         // With filtering on, at least one flag is set: both gives headers[0], calls only gives
         // headers[1], and messages only gives headers[2]. The _none array is used when no allowed
         // contact was loaded.
         headerText = blockCalls && blockMessages?headers[0]:(!blockMessages?headers[1]:headers[2]);
      } else {
         headerText = this.getResources().getString(R.string.knob_contacts_info_header_all);
      }

      return headerText;
   }
}
