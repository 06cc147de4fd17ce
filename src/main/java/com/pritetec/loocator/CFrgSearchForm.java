/*
 * Builds and runs a search form for other users: a radius slider, an age range slider, a country
 * spinner, a city field, three size choices and an online toggle. onCreateView finds the views,
 * picks titles, captions and size images from App().User().isSexLikeMale(), then restores the last
 * saved form from preferences. Slider moves recompute mRadius, mAge1 and mAge2 from slider
 * positions between 0 and 1, and the size choice lives in mBoobSizeSel as a view id. A search
 * click saves the form and, 250 ms later, hands a CSearchFilter to the search listener, while
 * slide start and stop events are passed on to the slider listener.
 */
package com.pritetec.loocator;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class CFrgSearchForm extends CFrg implements View.OnClickListener, ISliderListener {
    //region variables
    private View mRoot;

    /**
     * Used in Line mode, so only value2 matters; it is mapped to metres by onSlideRadius.
     */
    private CViewSlider sldRadius;
    /**
     * Used in range mode; value1 and value2 are the low and high age ends, each between 0 and 1.
     */
    private CViewSlider sldAge;
    private TextView txtRadius;
    private TextView txtAge;
    private Spinner cbo_country;
    private EditText txtCity;
    private ImageView imgOnline;

    /**
     * Radius in metres, always rewritten by onSlideRadius; 10000 is also what the starting slider
     * position 0.5 yields.
     */
    private int mRadius = 10000;
    /**
     * Lower and upper age in whole years, rewritten by onSlideAge within 18..60.
     */
    private int mAge1 = 18;
    private int mAge2 = 60;
    /**
     * Resource id of the selected size container (cnt_size1, cnt_size2 or cnt_size3), or 0 when
     * none is chosen; getBoobSize turns it into 1, 2 or 3.
     */
    private int mBoobSizeSel = 0;
    private boolean mOnline = false;

    /**
     * Drawable ids for an unselected and a selected size image, chosen in onCreateView from the
     * user's sex setting before any size can be selected.
     */
    private int mImgBoob;
    private int mImgBoobSel;

    /**
     * Both listeners may be null; every use checks them first.
     */
    private ISearchListener mSearchListener;
    private ISliderListener mSliderListener;
    //endregion

    //region Listener
    public interface ISearchListener {
        /**
         * rFilter is null when getSearchFilter fails or the built filter reports it is not
         * initialised.
         */
        void onSearch(CSearchFilter rFilter);
    }
    //endregion

    //region Instance
    static CFrgSearchForm instance(ISliderListener rSliderListener, ISearchListener rSearchListener) {
        // The listeners are kept only in fields, so a fragment made by the plain constructor has
        // both null and searches do nothing.
        CFrgSearchForm frg = new CFrgSearchForm();
        frg.mSliderListener = rSliderListener;
        frg.mSearchListener = rSearchListener;
        return frg;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the framework.
        this.mRoot = inflater.inflate(R.layout.frg_search_form, null);

        {
            // Fixed end labels that match the extremes of onSlideRadius: position 0 gives 100 m
            // and position 1 gives 20000 km.
            TextView txt_radius1 = (TextView) mRoot.findViewById(R.id.txt_radius1);
            txt_radius1.setText("100 " + getString(R.string.metres));
            TextView txt_radius2 = (TextView) mRoot.findViewById(R.id.txt_radius2);
            txt_radius2.setText("20000 " + getString(R.string.kmetres));

            this.txtRadius = (TextView) mRoot.findViewById(R.id.txt_radius);
            this.sldRadius = (CViewSlider) mRoot.findViewById(R.id.sld_radius);
            this.sldRadius.setMode(CViewSlider.ViewSliderMode.Line);
            // Position 0.5 falls at the top of the second quarter: (1 + round(9 * 0.25 / 0.25)) *
            // 1000 = 10000 m, shown as "10 km".
            this.sldRadius.setValue2(0.5);
            this.sldRadius.setListener(this);
            // Called directly so txtRadius shows the starting value before any slide event
            // arrives.
            onSlideRadius();
        }

        {
            this.txtAge = (TextView) mRoot.findViewById(R.id.txt_age);
            this.sldAge = (CViewSlider) mRoot.findViewById(R.id.sld_age);
            // Both ends at the extremes, so the label starts as "18 - 60".
            this.sldAge.setMode(CViewSlider.ViewSliderMode.Otrezok);
            this.sldAge.setValue1(0);
            this.sldAge.setValue2(1);
            this.sldAge.setListener(this);
            onSlideAge();
        }

        {
            this.cbo_country = (Spinner) mRoot.findViewById(R.id.cbo_country);
            this.txtCity = (EditText) mRoot.findViewById(R.id.txt_city);

            // The country is later saved and restored by spinner position, so it depends on the
            // order of R.array.countries.
            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(container.getContext(),
                            R.array.countries,
                            R.layout.custom_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_list);
            this.cbo_country.setAdapter(adapter);
        }

        {
            this.imgOnline = (ImageView) mRoot.findViewById(R.id.img_online);
            // The button toggles the flag and imgOnline only shows its state.
            mRoot.findViewById(R.id.btn_online).setOnClickListener(this);
        }

        // Each size container holds children tagged "img" and "txt", which are found by tag here
        // and in onClickSize.
        View cnt1 = mRoot.findViewById(R.id.cnt_size1);
        View cnt2 = mRoot.findViewById(R.id.cnt_size2);
        View cnt3 = mRoot.findViewById(R.id.cnt_size3);

        cnt1.setOnClickListener(this);
        cnt2.setOnClickListener(this);
        cnt3.setOnClickListener(this);

        TextView txt_title_radius = (TextView) mRoot.findViewById(R.id.txt_title_radius);
        TextView txt_title_age = (TextView) mRoot.findViewById(R.id.txt_title_age);
        TextView txt_title_size = (TextView) mRoot.findViewById(R.id.txt_title_size);

        String t1, t2, t3;

        // The titles, captions and the image pair for the size choices all depend on this one
        // setting.
        if (App().User().isSexLikeMale()) {
            txt_title_radius.setText(getString(R.string.title_radius_boy));
            txt_title_age.setText(getString(R.string.title_age_boy));
            txt_title_size.setText(getString(R.string.title_size_boy));

            mImgBoob = R.drawable.pen;
            mImgBoobSel = R.drawable.pen_sel;

            t1 = getString(R.string.size1_boy);
            t2 = getString(R.string.size2_boy);
            t3 = getString(R.string.size3_boy);
        } else {
            txt_title_radius.setText(getString(R.string.title_radius_girl));
            txt_title_age.setText(getString(R.string.title_age_girl));
            txt_title_size.setText(getString(R.string.title_size_girl));

            mImgBoob = R.drawable.boobs;
            mImgBoobSel = R.drawable.boobs_sel;

            t1 = getString(R.string.size1_girl);
            t2 = getString(R.string.size2_girl);
            t3 = getString(R.string.size3_girl);
        }

        ((ImageView) cnt1.findViewWithTag("img")).setImageResource(mImgBoob);
        ((ImageView) cnt2.findViewWithTag("img")).setImageResource(mImgBoob);
        ((ImageView) cnt3.findViewWithTag("img")).setImageResource(mImgBoob);

        ((TextView) cnt1.findViewWithTag("txt")).setText(t1);
        ((TextView) cnt2.findViewWithTag("txt")).setText(t2);
        ((TextView) cnt3.findViewWithTag("txt")).setText(t3);

        mRoot.findViewById(R.id.txt_search).setOnClickListener(this);

        // Runs last because it needs every view found above and the size images chosen. The new
        // view shows no size chosen, so the field starts so too.
        this.mBoobSizeSel = 0;
        loadFilter();

        return this.mRoot;
    }
    //endregion

    //region View
    @Override
    public void onClick(View v) {
        // All three size containers share one handler, which works out which one was hit from the
        // view itself.
        switch (v.getId()) {
            case R.id.txt_search:
                onClickSearch();
                break;
            case R.id.cnt_size1:
            case R.id.cnt_size2:
            case R.id.cnt_size3:
                onClickSize((RelativeLayout) v);
                break;
            case R.id.btn_online:
                onClickOnline();
                break;
        }
    }

    private void onClickOnline() {
        setOnline(!mOnline);
    }

    /**
     * Toggles the size choice. Clicking the selected container clears it, and clicking another one
     * resets the old container to mImgBoob and white text, then marks the new one. For example,
     * with size 2 chosen, a click on size 3 resets size 2 and stores cnt_size3's id, and a second
     * click on size 3 brings mBoobSizeSel back to 0.
     */
    public void onClickSize(RelativeLayout v) {
        int color;
        int nImageId;

        if (this.mBoobSizeSel == v.getId()) {
            this.mBoobSizeSel = 0;
            nImageId = this.mImgBoob;
            color = Color.WHITE;
        } else {
            // Generated resource ids are positive, so > 0 means a size is selected. getView() is
            // still null while onCreateView runs, but mBoobSizeSel is 0 there, so this branch is
            // not reached during loadFilter.
            if (this.mBoobSizeSel > 0) {
                RelativeLayout cnt = (RelativeLayout) this.getView().findViewById(this.mBoobSizeSel);
                ImageView img = (ImageView) cnt.findViewWithTag("img");
                img.setImageResource(this.mImgBoob);
                TextView txt = (TextView) cnt.findViewWithTag("txt");
                txt.setTextColor(Color.WHITE);
            }
            this.mBoobSizeSel = v.getId();
            nImageId = this.mImgBoobSel;
            color = getResources().getColor(R.color.number);
        }

        ImageView img = (ImageView) v.findViewWithTag("img");
        img.setImageResource(nImageId);
        TextView txt = (TextView) v.findViewWithTag("txt");
        txt.setTextColor(color);
    }

    /**
     * Maps the selected container id to 1, 2 or 3, and gives 0 when nothing is selected.
     */
    public int getBoobSize() {
        try {
            switch (this.mBoobSizeSel) {
                case R.id.cnt_size1:
                    return 1;
                case R.id.cnt_size2:
                    return 2;
                case R.id.cnt_size3:
                    return 3;
            }
        } catch (Exception ex) {
            T.err(ex);
        }
        return 0;
    }

    /**
     * Selects a size by simulating a click, so it goes through the same toggle. Values outside
     * 1..3 change nothing, and passing the size that is already selected clears it.
     */
    public void setBoobSize(int rSize) {
        View v = null;
        switch (rSize) {
            case 1:
                v = mRoot.findViewById(R.id.cnt_size1);
                break;
            case 2:
                v = mRoot.findViewById(R.id.cnt_size2);
                break;
            case 3:
                v = mRoot.findViewById(R.id.cnt_size3);
                break;
        }
        if (v != null) {
            onClickSize((RelativeLayout) v);
        }
    }

    /**
     * Without a listener nothing happens, not even saving. The save and callback run 250 ms later
     * on the calling thread's looper, so they read the form as it is at that moment.
     */
    private void onClickSearch() {
        if (this.mSearchListener != null) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    saveFilter();
                    mSearchListener.onSearch(getSearchFilter());
                }
            }, 250);
        }
    }

    /**
     * Copies the current form into a new filter: country as a spinner position, city as typed, and
     * radius in metres. Returns null if the filter is not initialised or anything throws.
     */
    private CSearchFilter getSearchFilter() {
        try {
            CSearchFilter filter = CSearchFilter.create();
            filter.setBoobSize(getBoobSize());
            filter.setAge1(mAge1);
            filter.setAge2(mAge2);
            filter.setCountry(this.cbo_country.getSelectedItemPosition());
            filter.setCity(this.txtCity.getText().toString());
            filter.setRadius(this.mRadius);
            filter.setOnline(this.mOnline);
            if (filter.isInit())
                return filter;
        } catch (Exception ex) {
            T.err(ex);
        }
        return null;
    }
    //endregion

    //region BO
    private CSharedPref Pref() {
        return App().Pref();
    }

    /**
     * Restores only after saveFilter has stored SEARCH_SAVED = 1. Sliders get back their raw
     * positions, and the onSlide methods then rebuild the ages, the radius and their labels. The
     * size goes first, and it needs mImgBoob already set. An exception stops the remaining fields
     * from being restored.
     */
    private void loadFilter() {
        try {
            if (Pref().loadInt(CPrefApp.SEARCH_SAVED) == 1) {
                setBoobSize(Pref().loadInt(CPrefApp.SEARCH_BOOBS));
                // Called explicitly so mAge1, mAge2 and txtAge follow the restored positions.
                sldAge.setValues(Pref().loadFloat(CPrefApp.SEARCH_AGE1), Pref().loadFloat(CPrefApp.SEARCH_AGE2));
                onSlideAge();

                sldRadius.setValue2(Pref().loadFloat(CPrefApp.SEARCH_RADIUS));
                onSlideRadius();

                // A saved index is applied to whatever list R.array.countries holds now.
                cbo_country.setSelection(Pref().loadInt(CPrefApp.SEARCH_COUNTRY));
                txtCity.setText(Pref().loadStr(CPrefApp.SEARCH_CITY));

                setOnline(Pref().loadBool(CPrefApp.SEARCH_ONLINE));
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Every change to the online flag goes through here so the checkbox image stays in step with
     * mOnline.
     */
    private void setOnline(boolean rOnline) {
        this.mOnline = rOnline;
        this.imgOnline.setImageResource(this.mOnline ? R.drawable.back_check_sel : R.drawable.back_check);
    }

    /**
     * Stores the raw slider positions (narrowed from double to float), not the derived ages and
     * radius. The size is stored as 0..3 and the country as a position.
     */
    private void saveFilter() {
        try {
            Pref().save(CPrefApp.SEARCH_SAVED, 1);
            Pref().save(CPrefApp.SEARCH_BOOBS, getBoobSize());
            Pref().save(CPrefApp.SEARCH_AGE1, (float) sldAge.getValue1());
            Pref().save(CPrefApp.SEARCH_AGE2, (float) sldAge.getValue2());
            Pref().save(CPrefApp.SEARCH_COUNTRY, this.cbo_country.getSelectedItemPosition());
            Pref().save(CPrefApp.SEARCH_CITY, this.txtCity.getText().toString());
            Pref().save(CPrefApp.SEARCH_RADIUS, (float) sldRadius.getValue2());
            Pref().save(CPrefApp.SEARCH_ONLINE, this.mOnline);
        } catch (Exception ex) {
            T.err(ex);
        }
    }
    //endregion

    //region ISliderListener
    @Override
    public void onSlideStart(View slider) {
        // Slide start and stop are only passed on; only onSliding changes this form.
        if (mSliderListener != null)
            mSliderListener.onSlideStart(slider);
    }

    @Override
    public void onSlideStop(View slider) {
        if (mSliderListener != null)
            mSliderListener.onSlideStop(slider);
    }

    @Override
    public void onSliding(View slider) {
        // Only the slider being dragged has its value and label refreshed.
        switch (slider.getId()) {
            case R.id.sld_radius:
                onSlideRadius();
                break;
            case R.id.sld_age:
                onSlideAge();
                break;
        }
    }
    //endregion

    //region ISlider
    private void onSlideRadius() {
        // Worked value: v = 0.6 is in the third quarter, 99 * 0.1 / 0.25 = 39.6 rounds to 40, and
        // (1 + 40) * 10000 = 410000 m. The ends of neighbouring quarters meet, with 0.25 giving
        // 1000 m, 0.5 giving 10000 m and 0.75 giving 1000000 m. The quarter is picked by comparing
        // v with 0.25, 0.5 and 0.75 through T.CmpDbl.
        try {
            double v = sldRadius.getValue2();

            // each quarter of the slider uses its own step: 100 m, 1 km, 10 km, 1000 km
            if (T.CmpDbl(v, 0.25) <= 0)
                this.mRadius = (int) ((1 + Math.round(9 * v / 0.25)) * 100);
            else if (T.CmpDbl(v, 0.5) <= 0)
                this.mRadius = (int) ((1 + Math.round(9 * (v - 0.25) / 0.25)) * 1000);
            else if (T.CmpDbl(v, 0.75) <= 0)
                this.mRadius = (int) ((1 + Math.round(99 * (v - 0.50) / 0.25)) * 10000);
            else
                this.mRadius = (int) ((1 + Math.round(19 * (v - 0.75) / 0.25)) * 1000000);

            String s;
            // Only the first quarter yields values below 1000 (100..900 m). Anything larger is
            // shown in whole kilometres by integer division, so 410000 becomes "410 km".
            if (this.mRadius < 1000)
                s = this.mRadius + " " + getString(R.string.metres);
            else
                s = (this.mRadius / 1000) + " " + getString(R.string.kmetres);

            this.txtRadius.setText(s);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    private void onSlideAge() {
        // Maps each position from 0..1 to 18..60 in whole years, so position 0.5 gives 18 +
        // round(21) = 39. When both ends give the same age, the label shows one number.
        this.mAge1 = (int) (18 + Math.round(42 * sldAge.getValue1()));
        this.mAge2 = (int) (18 + Math.round(42 * sldAge.getValue2()));

        String s;
        if (this.mAge1 == this.mAge2)
            s = Integer.toString(mAge1);
        else
            s = this.mAge1 + " - " + this.mAge2;

        this.txtAge.setText(s);
        this.txtAge.setTextColor(getResources().getColor(R.color.number));
    }
    //endregion
}
