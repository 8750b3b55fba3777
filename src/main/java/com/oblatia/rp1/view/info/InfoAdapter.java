/*
 * Grid adapter for InfoGridFragment. It recycles or inflates an info_item view and lets the owning
 * fragment fill the icon for that position. It then sizes the icon square to the fragment's
 * columnWidth.
 */
package com.oblatia.rp1.view.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.oblatia.rp1.R;

import java.util.List;

final class InfoAdapter extends ArrayAdapter {
   private InfoGridFragment owner;
   private int itemLayout = R.layout.info_item;

   public InfoAdapter(InfoGridFragment owner, Context context, int resource, List items) {
      super(context, R.layout.info_item, items);
      this.owner = owner;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if(convertView == null) {
         // The view is inflated with no parent, so its root layout params come from the GridView;
         // the icon size is forced below.
         view = ((LayoutInflater)this.getContext().getSystemService("layout_inflater")).inflate(this.itemLayout, (ViewGroup)null);
      }

      ImageView iconView = (ImageView)view.findViewById(R.id.infoIcon);
      this.owner.loadItemIcon(this.getItem(position), iconView);
      ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
      iconParams.height = this.owner.columnWidth;
      iconParams.width = this.owner.columnWidth;
      iconView.setLayoutParams(iconParams);
      return view;
   }
}
