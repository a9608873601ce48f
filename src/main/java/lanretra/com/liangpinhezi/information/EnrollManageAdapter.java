/*
 * Lists Enroll records as numbered rows. Each row has one text cell per key of the record and a
 * choose image that reflects the entry at the same index in enrollChoose.
 * EnrollManageFragment.Companion.generateLayout builds the rows from the record's keys. A
 * ViewHolder kept as the row's tag remembers the row's current position, so a tap on the image
 * reports that position to the ChooseListener.
 */
package lanretra.com.liangpinhezi.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Enroll;

public class EnrollManageAdapter extends BaseAdapter{

    LayoutInflater mInflater;

    Context mContext;

    List<Enroll> objects;

    List<Boolean> enrollChoose;

    ChooseListener chooseListener;

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Both lists are kept by reference, so changes the caller makes to them show on the next
     * redraw. enrollChoose needs one entry for each record.
     */
    public EnrollManageAdapter(Context context, List<Enroll> objects, List<Boolean> enrollChoose) {
        mInflater =  LayoutInflater.from(context);
        mContext = context;
        this.objects = objects;
        this.enrollChoose = enrollChoose;
    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Enroll enroll = (Enroll)getItem(position);

        ViewHolder holder ;

        ViewGroup layout;

        // A new layout is generated only when no recycled view is given. A recycled view is reused
        // as it is, keeping the cell count of the record it was first built for.
        if(convertView == null){

            layout = (ViewGroup)EnrollManageFragment.Companion.generateLayout(mContext, enroll.key);

            holder = new ViewHolder(layout);
            layout.setTag(holder);

        }
        else{
            layout = (ViewGroup) convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is set on every bind, because a recycled holder may have shown another row
        // before.
        holder.position = position;

        // Numbering shown to the user starts at 1, so position 0 shows "1".
        holder.text_NO.setText(String.valueOf(position+1));
        holder.image_NO.setOnClickListener(holder);

        holder.image_NO.setImageResource(enrollChoose.get(position) ? R.drawable.right_choose : R.drawable.right_unchoose);

        for(int i = 0; i < enroll.key.length; i++){

            // Value i is written to child i+1 of the row, since the child at index 0 is not a
            // value cell.
            TextView child = (TextView)layout.getChildAt(i+1);
            String val = enroll.val[i];
            child.setText(val);
        }


        return layout;
    }

    public interface ChooseListener{
        void choose(int position);
    }

    class ViewHolder implements View.OnClickListener{
        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }

        @InjectView(R.id.NO_text)
        TextView text_NO;
        @InjectView(R.id.NO_choose)
        ImageView image_NO;


        int position;


        /**
         * chooseListener is called without a null check, so it must be set before any tap on the
         * image.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == image_NO.getId()){

                chooseListener.choose(position);

            }
        }
    }
}
