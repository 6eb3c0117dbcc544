/*
 * onCreate reads the unit id from the "id" extra, calls renderLayout, and only then sends UII_OPEN
 * with the unit id and, when known, the partner. finishActivity sends UII_CLOSE with the same data
 * before finishing. A single AtomicBoolean guards every view given to registerClick, so
 * clickRegistered runs at most once per activity instance.
 */
package com.greedygame.android.core.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the activities that show a mediated ad. A subclass sets mGGAdView before onCreate, draws
 * it in renderLayout and reports its first click in clickRegistered.
 */
public abstract class GGMediationActivity extends Activity {

    protected GGAdView mGGAdView;
    protected String mUnitId;
    /**
     * Shared by every view passed to registerClick, so all of them together allow one reported
     * click.
     */
    protected AtomicBoolean isAlreadyClicked = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before renderLayout so the subclass can use it. It is null when the intent lacks the
        // extra.
        mUnitId = getIntent().getStringExtra("id");
        renderLayout();
        List<SignalData> signalDatas = new ArrayList<>();
        populateOpenSignalData(signalDatas);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_OPEN,
                signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    public abstract void renderLayout();

    public abstract void clickRegistered();

    public void populateOpenSignalData(List<SignalData> signalDatas) {
        signalDatas.add(new SignalData("unit_id", SignalValue.create(mUnitId)));
        // Without mGGAdView or its config, the signal carries only the unit id.
        if (mGGAdView != null && mGGAdView.getPartnerConfig() != null) {
            signalDatas.add(new SignalData("partner", SignalValue.create(
                    mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType())));
        }
    }

    /**
     * Carries the same data as the open signal unless a subclass overrides it.
     */
    public void populateCloseSignalData(List<SignalData> signalDatas) {
        populateOpenSignalData(signalDatas);
    }

    public void finishActivity() {
        List<SignalData> signalDatas = new ArrayList<>();
        populateCloseSignalData(signalDatas);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLOSE,
                signalDatas.toArray(new SignalData[signalDatas.size()]));
        // The close signal goes out before finish.
        finish();
    }

    /**
     * The first click on the view is reported through clickRegistered.
     */
    public void registerClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAndSet makes only the first caller see false. Later clicks on any registered
                // view see true and are dropped.
                if (!isAlreadyClicked.getAndSet(true)) {
                    clickRegistered();
                }
            }
        });
    }
}
