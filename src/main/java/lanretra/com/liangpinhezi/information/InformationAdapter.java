/*
 * Renders a list of Information items and picks one of three row layouts from the item's image
 * count: none, one or two, or three and more. getItemViewType picks the type and getResourceLayout
 * maps it to a layout. The ViewHolder's optional image and date fields are null when the chosen
 * layout lacks them, and getView uses that to know what to fill. Each bind also colours the badges
 * from the root category and shows the author and address. It caps the visit and comment counts,
 * shows the time left until endDate, and sets the top or expired label.
 */
package lanretra.com.liangpinhezi.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.util.DensityUtilKt;
import lanretra.com.liangpinhezi.util.ImageLoaderConfig;
import lanretra.com.liangpinhezi.util.NetworkUtil;

public class InformationAdapter extends ArrayAdapter<Information> {

    /**
     * Fields marked Optional exist only in some row layouts and are left null in the others.
     */
    static class ViewHolder {

        @InjectView(R.id.is_top)
        TextView isTop;
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.category)
        TextView category;

        @InjectView(R.id.image0)
        @Optional
        ImageView image0;

        @InjectView(R.id.image1)
        @Optional
        ImageView image1;

        @InjectView(R.id.image2)
        @Optional
        ImageView image2;


        @InjectView(R.id.username)
        TextView username;

        @Optional
        @InjectView(R.id.addDate)
        TextView addDate;


        @InjectView(R.id.address)
        TextView address;

        @InjectView(R.id.visit)
        TextView visit;

        @InjectView(R.id.commentNumber)
        TextView commentNumber;

        @InjectView(R.id.endDate)
        TextView endDate;

        ViewHolder(View view){
            ButterKnife.inject(this, view);
        }
    }


    /**
     * Formats a time on the same day as hours and minutes, for example 14:05.
     */
    private static SimpleDateFormat inOneDay = new SimpleDateFormat("HH:mm");

    /**
     * One dp in pixels, used as the stroke width of both badge borders.
     */
    private int dp1;

    public InformationAdapter(Context context, int resource,
                              List<? extends Information> objects){
        // The cast lets a list of a subtype of Information be passed; the list itself is used as
        // given.
        super(context, resource, (List<Information>) objects);

        dp1 = DensityUtilKt.dp2px(context,1);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(
                    getResourceLayout(position), null);

            holder = new ViewHolder(view);

            view.setTag(holder);
        }
        else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Information in = getItem(position);

        holder.name.setText(in.name);

        if(in.rootCategory != null && in.rootCategory.bgColor != null) {

            // One parsed colour tints the category text, the top badge text and both badge
            // borders. mutate() gives each view its own background drawable, so changing a stroke
            // does not change other views that share the same drawable.
            int color = Color.parseColor(in.rootCategory.bgColor);

            holder.category.setText(in.rootCategory.name);
            holder.category.setTextColor(color);
            holder.isTop.setTextColor(color);

            ((GradientDrawable)holder.category.getBackground().mutate()).setStroke(dp1, color);
            ((GradientDrawable)holder.isTop.getBackground().mutate()).setStroke(dp1, color);
        }

        String username;

        if(in.author != null && in.author.username != null)
            username = in.author.username;
        else
            username = "未知用户";

        holder.username.setText(username);

        if(holder.addDate != null){
            holder.addDate.setText(showtime(in.addDate));
        }
        String address  = null;
        // Items whose type is "二手" take their address from sellAddress, and all others use the
        // address field. A null result hides the address view.
        if("二手".equals(in.type)) {
            if(in.sellAddress != null)
                address = in.sellAddress.address;
        }
        else
            address = in.address;

        if(address == null)
            holder.address.setVisibility(View.GONE);
        else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(address);
        }

        // Counts are capped at 999, so 1500 visits are shown as 999.
        holder.visit.setText(Math.min(in.visit, 999) + "人阅读");

        holder.commentNumber.setText(Math.min(in.commentNumber, 999) + "人评论");

        // The whole parent of endDate is shown or hidden, not only the text.
        if(in.endDate == null)
            ((View)holder.endDate.getParent()).setVisibility(View.GONE);
        else {

            ((View)holder.endDate.getParent()).setVisibility(View.VISIBLE);

            String leftDate = leftTime(in.endDate);

            holder.endDate.setText("还有" + leftDate + "结束");

        }

        String url;

        // Each image view that is present shows the matching images entry. Which image views exist
        // depends on the layout chosen from the image count. A path without "http" gets
        // IMAGE_BASE_URL in front and a 200-wide thumbnail query added after it.
        if(holder.image0 != null) {
            url = in.images[0];
            if (!url.contains("http"))
                url = NetworkUtil.IMAGE_BASE_URL + url + "?imageView/1/w/200";

            ImageLoader.getInstance().displayImage(url, holder.image0, ImageLoaderConfig.Companion.getDiskCacheConfig());
        }
        if(holder.image1 != null) {
            url = in.images[1];
            if (!url.contains("http"))
                url = NetworkUtil.IMAGE_BASE_URL + url + "?imageView/1/w/200";
            ImageLoader.getInstance().displayImage(url, holder.image1, ImageLoaderConfig.Companion.getDiskCacheConfig());
        }
        if(holder.image2 != null) {
            url = in.images[2];
            if (!url.contains("http"))
                url = NetworkUtil.IMAGE_BASE_URL + url + "?imageView/1/w/200";
            ImageLoader.getInstance().displayImage(url, holder.image2, ImageLoaderConfig.Companion.getDiskCacheConfig());
        }

        // Top items show the top label. Other items show the expired label unless their status
        // equals "正常", and otherwise the badge is made INVISIBLE so that it keeps its space.
        if(in.isTop){
            holder.isTop.setVisibility(View.VISIBLE);
            holder.isTop.setText("置顶");
        }
        else{
            if(!"正常".equals(in.status)) {
                holder.isTop.setVisibility(View.VISIBLE);
                holder.isTop.setText("已过期");
            }
            else
                holder.isTop.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Any unknown type falls back to the three-image layout.
     */
    private int getResourceLayout(int position){
        int type = getItemViewType(position);
        switch(type){
            case 0:
                return R.layout.information_item_0;

            case 1:
                return R.layout.information_item_1;

            case 2:
                return R.layout.information_item_2;

            default:
                return R.layout.information_item_2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType returns (0, 1 and 2), because ListView
        // recycles views separately for each type.
        return 3;
    }

    /**
     * For example, null or empty images give 0, two images give 1, and four give 2.
     */
    @Override
    public int getItemViewType(int position) {
        Information in = getItem(position);

        String[] images = in.images;

        if(images != null && images.length > 0){
            if(images.length <= 2)
                return 1;
            else
                return 2;
        }else{
            return 0;
        }

    }

    /**
     * Counts whole minutes left, cut down by integer division. 90 minutes gives "1小时", and 3000
     * minutes gives 50 hours and then "2天". An end in the past gives a negative minute count,
     * which is below 60 and so is shown in minutes.
     */
    private static String leftTime(Date end){

        Date now = new Date();

        long diff = end.getTime() - now.getTime();

        long min = diff/(1000*60);

        if(min < 60)
            return min + "分钟";

        else if(min < 60 * 24){
            min /= 60;
            return min + "小时";
        }

        else{

            min /= 60;
            min /= 24;

            return min + "天";
        }


    }

    /**
     * Null gives an empty string, and a date on today's calendar day gives its HH:mm time. Any
     * other date gives whole days elapsed by integer division, for example 30 hours ago gives 1天前.
     */
    private static String showtime(Date date){

        if (date == null)
            return "";

        Date now = new Date();

        if(now.getYear() == date.getYear() &&
                now.getMonth() == date.getMonth() &&
                now.getDate() == date.getDate())
            return inOneDay.format(date);

        long days = (now.getTime() - date.getTime())/86400000L;

        days = Math.round(days);

        // A date before today but less than 24 hours ago divides to 0, and a future date gives a
        // negative count; both are shown as 1.
        if(days <= 0)
            days = 1;

        return days + "天前";
    }

}
