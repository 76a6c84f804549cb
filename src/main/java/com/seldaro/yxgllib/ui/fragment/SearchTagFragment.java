/*
 * Runs a screen where the user types a keyword to search the tags of one game, then either picks a
 * result or creates a new tag. View lookup and listener wiring wait until
 * `onActivityDisplayFinished` calls `init`, which also reads the game id from the launching
 * intent. `doRefresh` sends the search through `HttpHelper` with `mHandler`. `handleHttpResponse`
 * puts the results into the adapter, `mTagList` and `SecrchTagListManager`, and the create-tag
 * click reads those results back. Picking a result or creating a tag hands the item to
 * `TagMananger` and closes the screen.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SecrchTagListManager;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.AddTagHistoryListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索标签和创建标签的页面
 */
public class SearchTagFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {

    /**
     * Intent extra key for the game id; `getArugment` reads it with a default of 0 when it is
     * absent.
     */
    public static final String KEY_GAMEID = "gameid";

    /**
     * Top-right button whose label and click action switch between cancel and search, depending on
     * whether the input is blank.
     */
    private TextView mCancle;

    private MessagePage mMessagePage;

    private EditText mInputKeyWord;

    private AddTagHistoryListAdapter mAdapter;

    private int mGameId;

    private View mCreateTagView;

    /**
     * Latest search results; it starts empty, so a create-tag click before any successful search
     * goes straight to a server create request.
     */
    private List<CSProto.TagItem> mTagList = new ArrayList<CSProto.TagItem>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only layout and skin are set here; fields such as `mMessagePage` and `mInputKeyWord`
        // stay null until `init` runs from `onActivityDisplayFinished`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_tag_layout);
        setConvertView(R.id.searchTag_parent);
        applySkin();

    }

    private void getArugment(){
        // Without an intent, `mGameId` keeps its default of 0, and create requests send that
        // value.
        if (getIntent() != null){
            mGameId = getIntent().getIntExtra(KEY_GAMEID,0);
        }
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    private void init(){
        getArugment();
        mCancle = (TextView)findViewById(R.id.cancel);
        mInputKeyWord = (EditText)findViewById(R.id.serchTag);
        mMessagePage = (MessagePage)findViewById(R.id.message);
        mCreateTagView = findViewById(R.id.create_tag);
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMessagePage.setDataSource(this);
        mInputKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and shows the cancel label.
                if (!TextUtils.isEmpty(mInputKeyWord.getText().toString().trim())){
                    mCancle.setText(R.string.home_search);
                    // A new listener replaces the previous one on every text change, so the
                    // button's action always matches the label set just above.
                    mCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRefresh();
                            Utils.hideSoftKeyBoard(mInputKeyWord);
                        }
                    });

                }else {
                    mCancle.setText(R.string.cancel);
                    mCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            Utils.hideSoftKeyBoard(mInputKeyWord);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial listener for clicks before any text change; it makes the same blank check at
        // click time.
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mInputKeyWord.getText().toString().trim())){
                    //搜索
                    doRefresh();
                    Utils.hideSoftKeyBoard(mInputKeyWord);
                }else {
                    finish();
                    Utils.hideSoftKeyBoard(mInputKeyWord);
                }
            }
        });

        mCreateTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = mInputKeyWord.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)){
                    Toast.makeText(getContext(), getString(R.string.create_tag_not_null), Toast.LENGTH_LONG).show();
                }else if (mInputKeyWord.getText().length() > 6){
                    Toast.makeText(getContext(), getString(R.string.tag_most_lengh), Toast.LENGTH_LONG).show();
                }else if ( mTagList == null || mTagList.size() == 0){
                    HttpHelper.createTag(mHandler, keyword,mGameId);
                    showProgressDialog();
                }else {
                    // Records an analytics event with the Umeng agent before choosing between
                    // reuse and create.
                    MobclickAgent.onEvent(getContext(), "218", "CJBQ");

                    // If the search manager holds a non-empty list for this keyword, its first
                    // entry is added locally and no create request is sent.
                    if (SecrchTagListManager.getInstance().getTagList(keyword) != null && SecrchTagListManager.getInstance().getTagList(keyword).size() != 0){
                        //搜索结果中已有该标签
                        TagMananger.getInstance().addTagItem(SecrchTagListManager.getInstance().getTagList(keyword).get(0),true);
                        finish();
                    }else {
                        // The create result comes back in `handleHttpResponse` under the 1401
                        // case, which shows the toast and closes the screen on success.
                        HttpHelper.createTag(mHandler, keyword, mGameId);
                        showProgressDialog();
                    }
                }
            }
        });
        mAdapter = new AddTagHistoryListAdapter(getContext());
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // the adapter; e.g. position 1 with one header maps to item 0.
                int realPos = position - mMessagePage.getHeaderViewsCount();
                CSProto.TagItem item = mAdapter.getItem(realPos);
                TagMananger.getInstance().addTagItem(item, true);
                finish();
            }
        });
        // Initial list state before any search: refresh marked complete, empty view turned off so
        // no empty icon shows yet.
        mMessagePage.completeRefresh(false, true);
        mMessagePage.setEmptyIcon(R.drawable.icon_notdata_to_search);
        mMessagePage.setEmptyViewEnable(false);
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);

        lazyShowKeyboard();
    }

    private void lazyShowKeyboard() {
        // Shows the keyboard 500 ms later through `mHandler` instead of at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftKeyBoard(mInputKeyWord);
            }
        }, 500);
    }


    @Override
    public void onPause() {
        super.onPause();
        Utils.hideSoftKeyBoard(mInputKeyWord);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // The progress dialog is removed for every response, whether search or create, success or
        // failure.
        removeProgressDialog();
        // `checkNetworkMsg` selects the success branch, where `arg1` tells which request answered
        // and which reply type `msg.obj` holds.
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1){
                case 1402: {
                    CSProto.AdditiveSearchTagSC sc = (CSProto.AdditiveSearchTagSC) msg.obj;
                    //搜索结果
                    mCreateTagView.setVisibility(View.VISIBLE);
                    if (sc != null) {
                        // A ret number of 1 counts as success; the same list goes to the adapter,
                        // `mTagList`, and the manager that the create-tag click checks.
                        if (sc.getRet().getNumber() == 1) {
                            WLog.d("phil", "refreshTag handleHttpResponse : ");
                            mAdapter.addDataList(sc.getItemsList());
                            mTagList = sc.getItemsList();
                            SecrchTagListManager.getInstance().setTagList(sc.getItemsList());
                            mMessagePage.completeRefresh(false, true);
                            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                            // Leaves the switch so the failure call to `completeRefresh` below
                            // runs only for a null or non-1 reply.
                            break;
                        }
                    }

                    mMessagePage.completeRefresh(true, false);
                    break;
                }
                case 1401:{
                    CSProto.AdditiveNewTagSC sc = (CSProto.AdditiveNewTagSC) msg.obj;
                    if (sc != null && sc.getRet().getNumber() == 1) {
                        //创建标签成功
                        Toast.makeText(getContext(),getString(R.string.create_tag_suc),Toast.LENGTH_LONG).show();
                        TagMananger.getInstance().addTagItem(sc.getData());
                        finish();
                    }else {
                        Toast.makeText(getContext(),getString(R.string.create_tag_fail),Toast.LENGTH_LONG).show();
                    }
                    break;
                }

            }

        }else{
            // On the failure branch, `msg.obj` carries the request code as an `Integer`: 1402 ends
            // the list refresh and 1401 shows the network failure toast.
            if (msg.obj != null){
                int code = (Integer)msg.obj;
                if (code == 1402){
                    mMessagePage.completeRefresh(true, false);
                }else if (code == 1401){
                    Toast.makeText(getContext(),getString(R.string.create_tag_fail_net),Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    @Override
    public boolean doLoadMore() {
        // Loading more does nothing here; it only reports true.
        return true;
    }

    @Override
    public boolean doRefresh() {
        String keyword = mInputKeyWord.getText().toString().trim();
        WLog.d("phil", "refreshTag keyword : " + keyword);
        // A blank keyword sends no request, yet the method still returns true.
        if(!TextUtils.isEmpty(keyword))
            HttpHelper.seartTag(mHandler,keyword);
        return true;
    }
}
