/*
 * A draggable overlay panel that shows the SDK version and game id, a status strip, a collapsible
 * log list and a clear section. init inflates the layout, moves its children into layoutParent in
 * a fixed order and wires the touch and button handlers. log posts each message to the main
 * thread, appends it to the list, scrolls to the end and recolours the status strip when the text
 * contains one of the campaign strings. The refresh button calls startEventRefresh through
 * reflection on a static agent field, and a change of orientation puts the panel back at the
 * top-left corner.
 */
package com.greedygame.android.core.debugwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.helper.SDKHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DebugWindowView extends FrameLayout {
    private static final String TAG = DebugWindowView.class.getSimpleName();

    /**
     * Offset from the finger's raw position to the panel's position, taken on ACTION_DOWN so the
     * grab point stays under the finger while dragging.
     */
    private float mDX;
    private float mDY;
    /**
     * Last touch action seen; ACTION_UP uses it to tell a plain tap from the end of a drag.
     */
    private int mLastAction;

    private Context mContext;
    LinearLayout layoutParent;

    private View mDebugStatus;
    private Button mOpenBtn;
    private boolean mCollapsed = true;
    /**
     * Bound to the main looper so log can be called from any thread while views and the adapter
     * are touched only on the UI thread.
     */
    private Handler mHandler;

    private ListView mDebugList;
    /**
     * Backing list of the adapter; it is changed only on the main thread, in log's posted runnable
     * and in the clear button's click handler.
     */
    private List<String> mDebugLogsList;
    private ArrayAdapter mDebugAdapter;

    private RelativeLayout mClearSection;

    public DebugWindowView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        View debugWindow = LayoutInflater.from(mContext).inflate(R.layout.debug_window_layout, null);

        mHandler = new Handler(Looper.getMainLooper());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;

        layoutParent = (LinearLayout) debugWindow.findViewById(R.id.layoutParent);
        mClearSection = (RelativeLayout) debugWindow.findViewById(R.id.clearSection);
        RelativeLayout debugRoot = (RelativeLayout) debugWindow.findViewById(R.id.root);

        mOpenBtn = (Button) debugWindow.findViewById(R.id.openBtn);
        Button refreshBtn = (Button) debugWindow.findViewById(R.id.refreshBtn);
        mDebugList = (ListView) debugWindow.findViewById(R.id.debugList);
        Button clearBtn = (Button) debugWindow.findViewById(R.id.clearBtn);
        TextView sdkVersionTv = (TextView) debugWindow.findViewById(R.id.sdk_gameVer);
        sdkVersionTv.setText(SDKHelper.getInstance().getSDKVersion() + " [ " + SDKHelper.getInstance().getGameId() + " ]");
        mDebugStatus = debugWindow.findViewById(R.id.debugStatus);

        // Empties layoutParent so the children can be added back in the order below.
        layoutParent.removeAllViews();
        layoutParent.addView(debugRoot, 0);
        layoutParent.addView(mDebugList, 1);
        // Inserting at index 1 pushes the list to index 2, so the order ends up root, status,
        // list, clear section; -1 appends at the end.
        layoutParent.addView(mDebugStatus, 1);
        layoutParent.addView(mClearSection, -1);

        addView(layoutParent, layoutParams);

        mDebugLogsList = new ArrayList<>();
        mDebugAdapter = new ArrayAdapter(mContext, R.layout.item_debug_window, android.R.id.text1, mDebugLogsList);
        mDebugList.setAdapter(mDebugAdapter);

        layoutParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The screen size is read again on every touch event, so bounds follow the current
                // display.
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                int width = size.x;

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: panel at x=100 and finger at rawX=150 give mDX=-50; a move to
                        // rawX=300 then places the panel at x=250.
                        mDX = v.getX() - motionEvent.getRawX();
                        mDY = v.getY() - motionEvent.getRawY();
                        mLastAction = MotionEvent.ACTION_DOWN;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = motionEvent.getRawX() + mDX;
                        float y = motionEvent.getRawY() + mDY;

                        // Keep the window inside the screen bounds
                        if (x <= 0 || x >= width - v.getWidth() || y <= 0 || y >= height - v.getHeight()) {
                            // A move that would leave the bounds is ignored, not clamped, and the
                            // bounds are exclusive, so the panel stays at its last accepted
                            // position and can never sit at exactly 0.
                            mLastAction = MotionEvent.ACTION_MOVE;
                            break;
                        }

                        v.setX(x);
                        v.setY(y);

                        v.bringToFront();
                        mLastAction = MotionEvent.ACTION_MOVE;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap (DOWN then UP with no move) breaks and returns true, consuming it;
                        // an UP after a drag falls through to default and returns false.
                        if (mLastAction == MotionEvent.ACTION_DOWN) {
                            break;
                        }
                    // Any other action, such as cancel, is not consumed.
                    default:
                        return false;
                }

                return true;
            }
        });

        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Field ggField = GreedyGameAgent.class.getDeclaredField("mGreedyGame");
                    ggField.setAccessible(true);
                    // get(null) reads the field as a static value; only the four listed reflection
                    // exceptions are caught, and they are just printed.
                    GreedyGameImpl ggAgent = (GreedyGameImpl) ggField.get(null);

                    // getMethod finds only public methods, including inherited ones.
                    Method startEventRefresh = GreedyGameImpl.class.getMethod("startEventRefresh");
                    startEventRefresh.invoke(ggAgent);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });

        mOpenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows or hides the list and clear section together, and the button label shows
                // the action it will do next.
                if (mCollapsed) {
                    mDebugList.setVisibility(VISIBLE);
                    mClearSection.setVisibility(VISIBLE);
                    mOpenBtn.setText(getResources().getString(R.string.collapse_txt));
                    mCollapsed = false;

                } else {
                    mDebugList.setVisibility(GONE);
                    mClearSection.setVisibility(GONE);
                    mOpenBtn.setText(getResources().getString(R.string.expand_txt));
                    mCollapsed = true;
                }
            }
        });

        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDebugLogsList.clear();
                // Without this notify, the ListView would keep showing the old rows.
                mDebugAdapter.notifyDataSetChanged();
            }
        });
    }

    public void log(final String log) {

        // Null or empty messages are dropped before anything is posted.
        if (!TextUtils.isEmpty(log)) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDebugLogsList.add(log);
                    mDebugAdapter.notifyDataSetChanged();
                    // Scrolls to the newest row, at index count minus 1.
                    mDebugList.setSelection(mDebugAdapter.getCount() - 1);

                    // The checks run in this order and each match overwrites the last colour, so a
                    // message that contains both the found and error strings leaves the error
                    // colour.
                    if (log.contains(mContext.getString(R.string.campaign_found))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_found));
                    }

                    if (log.contains(mContext.getString(R.string.campaign_available))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.debug_campaign_active));
                    }

                    if (log.contains(mContext.getString(R.string.campaign_unavailable))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_unavailable));
                    }

                    if (log.contains(mContext.getString(R.string.campaign_error))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_error));
                    }
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations reset the panel to 0,0, so a position dragged in one orientation is
        // not left past the edges of the other.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (layoutParent != null) {
                    layoutParent.setX(0);
                    layoutParent.setY(0);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (layoutParent != null) {
                    layoutParent.setX(0);
                    layoutParent.setY(0);
                }
        }
    }
}
