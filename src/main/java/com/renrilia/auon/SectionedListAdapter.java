/*
 * Shows one scrolling list that mixes section-header rows with leave rows and exception rows.
 * Every row's text is appended to mData, and positions added through addSectionHeaderItem are
 * recorded in sectionHeader and drawn with the separator layout showing that text. Other positions
 * ignore their mData text and are mapped by arithmetic onto myLeaves and then myExceptions. That
 * mapping expects a header at 0, leaves at 1..n, a second header at n+1 and exceptions from n+2.
 * setLeaves and setExceptions do not call notifyDataSetChanged, so their lists must be in place
 * before the matching rows are added.
 */
package com.renrilia.auon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class SectionedListAdapter extends BaseAdapter {
    /**
     * Application number of the exception row to highlight; an empty string means none.
     * setExceptions must have set it to non-null before any exception row is bound, because equals
     * is called on it.
     */
    String fcm_ApplicationNo;
    Context context;
    /**
     * Holds the TextViews found once per inflated row and kept as that row's tag; item rows fill
     * row1 to row4, separator rows fill only textView.
     */
    public static class ViewHolder {
        public TextView row1;
        public TextView row2;
        public TextView row3;
        public TextView row4;
        public TextView textView;
    }

    private ArrayList<String> mData = new ArrayList<String>();
    private LayoutInflater mInflater;

    /**
     * Indexes in mData that are headers; items are only ever appended, so each stored index keeps
     * pointing at the same entry.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    List<Leave> myLeaves = new ArrayList<Leave>();
    List<UnknownDataMembers> myExceptions = new ArrayList<>();

    /**
     * getItemViewType only returns TYPE_ITEM or TYPE_SEPARATOR (0 or 1), which stays inside the
     * range set by getViewTypeCount.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ITEM2 = 2;
    private static final int TYPE_SEPARATOR = 1;

    public SectionedListAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * The string is counted by getCount, but item rows take their text from myLeaves or
     * myExceptions, not from it.
     */
    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void setLeaves(List<Leave> myLeaves1)
    {
        this.myLeaves = myLeaves1;
    }

    public void setExceptions(ArrayList<UnknownDataMembers> myExceptions1,String fcm_ApplicationNo)
    {
        this.myExceptions = myExceptions1;
        this.fcm_ApplicationNo = fcm_ApplicationNo;

    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // The new entry's index, e.g. with four entries already present the header is stored as 4.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has the layout and holder for this type, because the list
        // only hands back views of the same view type.
        ViewHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.leaves_row, null);
                    holder.row1 = (TextView)convertView.findViewById(R.id.textViewFullName);
                    holder.row3 = (TextView)convertView.findViewById(R.id.textViewLeaveName);
                    holder.row4 = (TextView)convertView.findViewById(R.id.textViewDates);
                    holder.row2 = (TextView)convertView.findViewById(R.id.txtDesignation);
                    break;
                case TYPE_ITEM2:
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.snippet_item2, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        switch (type) {
            case TYPE_ITEM:
                System.out.println(position-1);
                // rows after the leaves section (and its second header) are exceptions
                if(this.myLeaves.size() < position){

                    // Example: with 3 leaves, position 0 is a header, 1 to 3 are leaves and 4 is
                    // the second header, so position 5 gives 5 - (3 + 2) = 0, the first exception.
                    final UnknownDataMembers dm = myExceptions.get(position - (myLeaves.size() + 2));

                    holder.row1.setText(dm.DataMember1);
                    holder.row2.setText(dm.DataMember2 + " ("+dm.DataMember3+")");
                    holder.row3.setText(dm.DataMember4);
                    holder.row4.setText(dm.DataMember5);
                    // Once the matching row is drawn the number is cleared, so scrolling back and
                    // rebinding does not highlight it again.
                    if(!fcm_ApplicationNo.equals("") && dm.DataMember6.equals(fcm_ApplicationNo))
                    {
                        CentralOperator.highlightRow(convertView,context);
                        fcm_ApplicationNo = "";
                    }

                    break;
                }

                // Position 0 is the first header, so position 1 maps to myLeaves.get(0).
                final Leave leave = this.myLeaves.get(position-1);

                holder.row1.setText(leave.getEMPNAME()+" ("+leave.getEMPNO()+")");
                holder.row2.setText(leave.getJOBTITLE());
                holder.row3.setText(leave.getLEAVENAME());
                holder.row4.setText(convertView.getResources().getString(R.string.lblfrom) + " " + leave.getFROMDATE() + " " + convertView.getResources().getString(R.string.lblto) + " "+leave.getTODATE()+
                        ", "+leave.getDAYS()+" "+convertView.getResources().getString(R.string.lblDays));

                break;
            case TYPE_ITEM2:
                break;
            case TYPE_SEPARATOR:
                holder.textView.setText(mData.get(position));
                break;
        }

        return convertView;
    }

}
