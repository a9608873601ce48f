/*
 * Shows good categories as a grid of three-cell rows inside a fragment. The caller must pass the
 * list through setCategoryList, and the listener through setListener, before the view is created:
 * onCreateView reads the list, and the cell click handlers read both. newInstance stores showText
 * in the arguments, and onCreate reads it back to choose between the named and the unnamed row
 * layout. Tapping a cell pops the back stack and then reports that category. Tapping the rest of
 * the root view only pops the back stack.
 */
package lanretra.com.liangpinhezi.alert;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.good.GoodCategory;
import lanretra.com.liangpinhezi.util.DensityUtilKt;
import lanretra.com.liangpinhezi.util.ImageLoaderConfig;
import lanretra.com.liangpinhezi.util.NetworkUtil;

public class CategoryChoose extends Fragment implements View.OnClickListener{

    List<GoodCategory> categoryList;
    ImageView mainCategory;
    LinearLayout categoryLayout;
    CategoryChooseListener listener;
    /**
     * Stays false unless the arguments hold "showText".
     */
    boolean showText = false;

    public static CategoryChoose newInstance(boolean showText) {
        Bundle args = new Bundle();
        args.putBoolean("showText",showText);
        CategoryChoose fragment = new CategoryChoose();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            showText = getArguments().getBoolean("showText");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category_choose_layout,null);
        v.setOnClickListener(this);
        mainCategory = (ImageView) v.findViewById(R.id.main_category);
        categoryLayout = (LinearLayout) v.findViewById(R.id.category_layout);
        // The loop builds (n-1)/3 + 1 rows, so 7 categories give 3 rows. Java division truncates
        // toward zero, so an empty list still gives one row, and all of its cells keep their
        // layout defaults.
        for(int i=0;i<=(categoryList.size()-1)/3;i++){
            // The row layout must have three container children; child 0 of each is the image, and
            // child 1 is the name when showText is set.
            LinearLayout newLine = (LinearLayout) LayoutInflater.from(getActivity()).inflate(showText?R.layout.category_3_item:R.layout.category_3_item_noname,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-1);
            int dp10 = DensityUtilKt.dp2px(getActivity(),10);
            params.setMargins(0,dp10,0,dp10);
            newLine.setLayoutParams(params);
            for(int j=0;j<3;j++){
                // Cells fill row by row, so row 1, column 2 holds category 5.
                final int index = i*3+j;
                // The last row can be partial; its unused cells are left untouched and get no
                // click handler.
                if(index>= categoryList.size())
                    break;
                ViewGroup con = (ViewGroup) newLine.getChildAt(j);
                ImageView image = (ImageView) con.getChildAt(0);
                ImageLoader.getInstance().displayImage(NetworkUtil.IMAGE_BASE_URL+ categoryList.get(index).thumbnail, image, ImageLoaderConfig.Companion.getMemCacheConfig());
                if(showText) {
                    TextView text = (TextView) con.getChildAt(1);
                    text.setText(categoryList.get(index).name);
                }
                con.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment is popped before the listener runs, so the listener sees
                        // the overlay already dismissed.
                        getFragmentManager().popBackStack();
                        listener.chooseGoodCategory(categoryList.get(index));
                    }
                });
            }
            // Each new row is inserted at position 0, above the earlier rows, so categories 0 to 2
            // end up in the bottom row.
            categoryLayout.addView(newLine,0);
        }
        mainCategory.setImageResource(R.drawable.logo_500);
        return v;
    }

    public CategoryChoose setCategoryList(List<GoodCategory> categoryList) {
        this.categoryList = categoryList;
        return this;
    }

    public CategoryChoose setListener(CategoryChooseListener listener) {
        this.listener = listener;
        return this;
    }

    public interface CategoryChooseListener{
        void chooseGoodCategory(GoodCategory goodCategory);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // A click on the root view, outside any cell, just closes the fragment.
        getFragmentManager().popBackStack();
    }
}
