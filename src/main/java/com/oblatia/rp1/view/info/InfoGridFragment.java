/*
 * Shows a one-row strip of item icons with a header and a "+N" overflow counter, filled by
 * subclasses through loadItems, loadItemIcon, hasFilter and getHeaderText. Once the view has a
 * positive width, onGlobalLayout builds the grid if hasFilter holds and hides it otherwise, then
 * stops listening. allItems keeps every item added, while the adapter holds only those that fit in
 * the row. insertItem, removeItem and updateRestCounter keep the two lists in step and size the
 * grid to the icons shown. Tapping the root, an icon or, once the grid is built, the header opens
 * targetActivity unless clicks are disabled.
 */
package com.oblatia.rp1.view.info;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.font.FontManager;

import java.util.ArrayList;

public abstract class InfoGridFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener {
   protected Profile settings;
   protected Context context;
   private GridView grid;
   private TextView headerText;
   private TextView restPlusText;
   private TextView restNumberText;
   private InfoAdapter adapter;
   /**
    * This is the adapter's backing list, so it holds only the visible icons, while allItems holds
    * every item.
    */
   private ArrayList items;
   private ArrayList allItems;
   /**
    * Set once a layout pass has seen a positive width; until then, insertItem forces a layout pass
    * itself.
    */
   private boolean layoutReady;
   private int availableWidth;
   private int restMarginLeft;
   /**
    * The number of icons that fit in the available width before any room is reserved for the
    * counter.
    */
   private int maxColumns;
   private final boolean darkText;
   private final boolean clickDisabled;
   private final boolean hideHeader;
   /**
    * Square icon size in pixels, also read by InfoAdapter to size each icon.
    */
   final int columnWidth;
   private final int columnSpacing;
   private final Class targetActivity;
   protected abstract void loadItemIcon(Object item, ImageView iconView);

   protected abstract boolean hasFilter();

   protected abstract void loadItems();

   protected abstract String getHeaderText();

   /**
    * flags bits: 1 gives 50dp icons instead of 32dp, 2 dark text, 4 clicks disabled, 8 a hidden
    * header. For example, 5 gives large icons with clicks off.
    */
   protected InfoGridFragment(int flags, Class targetActivity) {
      boolean largeColumns = (flags & 1) != 0;
      this.darkText = (flags & 2) != 0;
      this.clickDisabled = (flags & 4) != 0;
      this.hideHeader = (flags & 8) != 0;
      this.columnWidth = (int)CommonUtils.dpToPx((float)(largeColumns?50:32));
      this.columnSpacing = (int)CommonUtils.dpToPx(4.0F);
      this.targetActivity = targetActivity;
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.info_fragment, container, false);
      FontManager.applyDefaultFont(view);
      this.headerText = (TextView)view.findViewById(R.id.infoHeaderText);
      this.restPlusText = (TextView)view.findViewById(R.id.infoRestTextPlus);
      this.restNumberText = (TextView)view.findViewById(R.id.infoRestTextNumber);
      this.grid = (GridView)view.findViewById(R.id.info_list);
      this.grid.setOnItemClickListener(this);
      this.settings = ProfileProvider.getInstance().getSelectedProfile();
      if(this.darkText) {
         this.headerText.setTextColor(this.getResources().getColor(R.color.button_dark));
         this.restPlusText.setTextColor(this.getResources().getColor(R.color.button_dark));
         this.restNumberText.setTextColor(this.getResources().getColor(R.color.button_dark));
      }

      if(this.hideHeader) {
         this.headerText.setVisibility(View.GONE);
      }

      return view;
   }

   public void onResume() {
      super.onResume();
      // The profile is re-read and the grid rebuilt on every resume, since onGlobalLayout
      // recreates the lists and the adapter.
      this.settings = ProfileProvider.getInstance().getSelectedProfile();
      this.onGlobalLayout();
   }

   public void onClick(View v) {
      if(!this.clickDisabled) {
         this.startActivity(new Intent(this.context, this.targetActivity));
      }

   }

   public void onItemClick(AdapterView v, View selectedView, int position, long id) {
      this.onClick(selectedView);
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.context = GlobalContext.getInstance();
      ((RelativeLayout)this.getView().findViewById(R.id.infoFrag)).setOnClickListener(this);
      this.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
   }

   public void onGlobalLayout() {
      // Nothing happens until the view is attached and has a positive inner width; the listener
      // stays registered, so a later pass retries.
      if(this.getView() != null) {
         this.availableWidth = this.getView().getWidth() - this.getView().getPaddingLeft() - this.getView().getPaddingRight();
         if(this.availableWidth > 0) {
            this.layoutReady = true;
            if(this.hasFilter()) {
               this.setupGrid();
               if(this.allItems.isEmpty()) {
                  this.restPlusText.setVisibility(View.GONE);
                  this.restNumberText.setVisibility(View.GONE);
                  this.grid.setVisibility(View.GONE);
               } else {
                  this.grid.setVisibility(View.VISIBLE);
               }
            } else {
               this.restPlusText.setVisibility(View.GONE);
               this.restNumberText.setVisibility(View.GONE);
               this.grid.setVisibility(View.GONE);
               // Without a filter only the header shows, and tapping it no longer opens
               // targetActivity.
               this.headerText.setOnClickListener(null);
            }

            this.headerText.setText(this.getHeaderText());
            // The removal method was renamed in API 16, so the old name is used below that level.
            if(Build.VERSION.SDK_INT >= 16) {
               this.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
               this.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
         }
      }

   }

   private void setupGrid() {
      this.restMarginLeft = ((RelativeLayout.LayoutParams)this.restNumberText.getLayoutParams()).leftMargin;
      // For example, with a 300px width, 32px icons and 4px spacing, (300 - 4) / 36 = 8 columns.
      this.maxColumns = (this.availableWidth - this.columnSpacing) / (this.columnWidth + this.columnSpacing);
      this.items = new ArrayList();
      this.allItems = new ArrayList();
      // The adapter is assigned before loadItems, so the insertItem calls that loadItems triggers
      // find it and do not rebuild the grid.
      this.adapter = new InfoAdapter(this, this.context, R.layout.info_item, this.items);
      this.grid.setAdapter(this.adapter);
      this.loadItems();
      this.updateRestCounter();
      this.grid.setColumnWidth(this.columnWidth);
      this.grid.setVisibility(View.VISIBLE);
      this.headerText.setOnClickListener(this);
   }

   protected final boolean isListEmpty() {
      return this.allItems.isEmpty();
   }

   private void updateRestCounter() {
      int restCount = this.allItems.size() - this.adapter.getCount();
      if(restCount == 0) {
         this.restPlusText.setVisibility(View.GONE);
         this.restNumberText.setVisibility(View.GONE);
      } else {
         this.restPlusText.setVisibility(View.VISIBLE);
         this.restNumberText.setVisibility(View.VISIBLE);
         // drop trailing icons until the overflow counter fits beside the grid
         if((this.availableWidth - this.columnSpacing - (this.restNumberText.getMeasuredWidth() + this.restMarginLeft) * 2) / (this.columnWidth + this.columnSpacing) < this.adapter.getCount()) {
            // Room for icons is the width minus twice the counter's width plus margin. With 300px,
            // 4px spacing, 36px per icon and a 20px counter with a 10px margin, (300 - 4 - 60) /
            // 36 = 6, so two of eight icons move to the counter. The text is re-measured each step
            // because more digits can widen it.
            do {
               this.adapter.remove(this.adapter.getItem(this.adapter.getCount() - 1));
               ++restCount;
               this.restNumberText.setText(Integer.toString(restCount));
               // measure(0, 0) uses an unspecified measure spec, which gives the text's natural
               // width.
               this.restNumberText.measure(0, 0);
            } while((this.availableWidth - this.columnSpacing - (this.restNumberText.getMeasuredWidth() + this.restMarginLeft) * 2) / (this.columnWidth + this.columnSpacing) < this.adapter.getCount());
         }

         this.restNumberText.setText(Integer.toString(restCount));
      }

      // The grid is exactly as wide as the icons shown plus spacing; for example, 6 icons give 6 *
      // 36 + 4 = 220px.
      this.grid.getLayoutParams().width = (this.columnWidth + this.columnSpacing) * this.adapter.getCount() + this.columnSpacing;
   }

   public final void addItem(Object item) {
      this.insertItem(item, true);
   }

   public final void insertItem(Object item, boolean front) {
      // Items may arrive before any layout pass; forcing one here sets the width and, when
      // filtering, builds the grid.
      if(!this.layoutReady) {
         this.onGlobalLayout();
      }

      if(this.adapter == null) {
         this.setupGrid();
      }

      this.allItems.add(item);
      if(front) {
         this.adapter.insert(item, 0);
      } else {
         this.adapter.add(item);
      }

      // When the row was already full, this drops the last icon: the old last one if the item went
      // to the front, or the item itself if it was appended. Either way it stays in allItems and
      // counts toward the overflow.
      if(this.adapter.getCount() > this.maxColumns) {
         this.adapter.remove(this.adapter.getItem(this.adapter.getCount() - 1));
      }

      this.updateRestCounter();
   }

   public final void removeItem(Object item) {
      this.adapter.remove(item);
      this.allItems.remove(item);
      int itemCount = this.allItems.size();
      if(this.adapter.getCount() < this.maxColumns) {
         // refill the freed slot with the first item not yet shown
         for(int index = 0; index < itemCount; ++index) {
            // allItems is kept in insertion order, not display order, so the refilled icon is the
            // earliest-added hidden one.
            Object candidate = this.allItems.get(index);
            if(this.adapter.getPosition(candidate) < 0) {
               this.adapter.add(candidate);
               break;
            }
         }
      }

      this.updateRestCounter();
   }

   static {
      int sdkInt = Build.VERSION.SDK_INT;
   }
}
