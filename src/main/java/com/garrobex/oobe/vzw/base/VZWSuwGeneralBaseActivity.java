/*
 * Provides a standalone setup-screen base that builds its own header and navigation bar from views
 * in activity_vzw_suw_base_fragment instead of using a fragment. onCreate inflates the layout,
 * then looks up the views and wires each button to an overridable hook. Subclasses set texts and
 * images through the setters and choose which buttons show with setNavBarType.
 */
package com.garrobex.oobe.vzw.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.oobe.R;

public class VZWSuwGeneralBaseActivity extends Activity
{
    /**
     * Navigation bar layouts accepted by setNavBarType; any other value leaves visibility
     * unchanged.
     */
    public static final int NavBarType_EMERGENCY = 0;
    public static final int NavBarType_SINGLE = 1;
    public static final int NavBarType_BOTTOM_TWO = 2;
    public static final int NavBarType_THREE = 3;

    private ImageView mImgHeader;
    private TextView mTvMainHeader;
    private TextView mTvSecondaryHeader;
    private Button mBtnEmergency;
    private Button mBtnSingle;
    private FrameLayout mFrameLayout;
    /**
     * Holds the back and next buttons, which are shown or hidden together through this container.
     */
    private LinearLayout mLayoutNavbarDouble;
    private Button mBtnBack;
    private Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vzw_suw_base_fragment);

        // The lookups need the inflated layout, so this must follow setContentView. Every setter
        // below relies on the fields it fills, which stay null before onCreate runs.
        initHeaderAndNavBar();
    }

    private void initHeaderAndNavBar() {
        mImgHeader = (ImageView) findViewById(R.id.img_header);
        mTvMainHeader = (TextView) findViewById(R.id.tv_main_header);
        mTvSecondaryHeader = (TextView) findViewById(R.id.tv_secondary_header);
        mBtnEmergency = (Button) findViewById(R.id.btn_emergency);
        // Each listener calls a public hook instead of holding logic, so subclasses change
        // behaviour by overriding clickEmergency, clickSingle, clickBack or clickNext.
        mBtnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEmergency();
            }
        });
        mBtnSingle = (Button) findViewById(R.id.btn_single);
        mBtnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSingle();
            }
        });

        mLayoutNavbarDouble = (LinearLayout) findViewById(R.id.layout_navbar_double);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNext();
            }
        });
    }

    public void clickEmergency(){
        Toast.makeText(this, "emergency", Toast.LENGTH_SHORT).show();
    }

    public void clickSingle(){

    }

    /**
     * Back and next do nothing by default, so without an override the two-button bar has no
     * effect.
     */
    public void clickBack(){

    }

    public void clickNext(){

    }

    /**
     * The setters write straight to the views found in initHeaderAndNavBar; they change content
     * only, not visibility.
     */
    public void setHeaderImage(int resId){
        mImgHeader.setImageResource(resId);

    }

    public void setTvMainHeader(String mainHeader) {
        mTvMainHeader.setText(mainHeader);
    }

    public void setTvSecondaryHeader(String secondaryHeader) {
        mTvSecondaryHeader.setText(secondaryHeader);
    }

    public void setBtnEmergency(String emergency) {
        mBtnEmergency.setText(emergency);
    }

    public void setBtnSingle(String btnSingle) {
        mBtnSingle.setText(btnSingle);
    }

    public void setBtnBack(String btnBack) {
        mBtnBack.setText(btnBack);
    }

    public void setBtnNext(String btnNext) {
        mBtnNext.setText(btnNext);
    }
    public void setNavBarType(int type)
    {
        switch (type)
        {
            case NavBarType_EMERGENCY:
                mBtnEmergency.setVisibility(View.VISIBLE);
                mBtnSingle.setVisibility(View.GONE);
                mLayoutNavbarDouble.setVisibility(View.GONE);
                break;
            case NavBarType_SINGLE:
                mBtnEmergency.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.VISIBLE);
                mLayoutNavbarDouble.setVisibility(View.GONE);
                break;
            case NavBarType_BOTTOM_TWO:
                mBtnEmergency.setVisibility(View.GONE);
                mBtnSingle.setVisibility(View.GONE);
                mLayoutNavbarDouble.setVisibility(View.VISIBLE);
                break;
            // THREE pairs the emergency button with the back and next row, making three buttons,
            // while the single button stays hidden.
            case NavBarType_THREE:
                mBtnEmergency.setVisibility(View.VISIBLE);
                mBtnSingle.setVisibility(View.GONE);
                mLayoutNavbarDouble.setVisibility(View.VISIBLE);
                break;
            // An unknown type makes no change, leaving whatever visibility the layout or an
            // earlier call set.
            default:
                break;
        }
    }
}
