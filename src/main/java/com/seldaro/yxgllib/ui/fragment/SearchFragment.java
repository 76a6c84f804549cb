/*
 * A search screen. Setup waits until the activity reports its display finished, then wires the
 * header and result list and opens the keyboard on the input. The IME search action captures the
 * keyword and requests the first PAGE_SIZE results across all types. Replies with arg1 6 fill the
 * adapter with articles and forum topics and store their counts. Tapping an item of view type 1
 * repeats the search for one type with a larger size. Tapping an item of view type 2 opens the
 * article or topic detail.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.SearchAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

public class SearchFragment
        extends NewBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 10;

    private EditText etSearch;
    private ImageView ivDelete;
    private ListView lvResults;
    private ImageView ivEmpty;

    private InputMethodManager mImManager;

    private SearchAdapter mAdapter;
    /**
     * Latest non-zero article count from a reply; additionalSearch uses it as the base for the
     * next size.
     */
    private int mArticleNum = 0;
    private int mBBSNum = 0;
    /**
     * Keyword actually searched; it is only updated by the IME search action, not while typing.
     */
    private String mKeyword = "";
    /**
     * Trimmed input text, updated on every edit.
     */
    private String mQuestion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Setup runs here rather than in onCreate, so views are looked up only after the display
        // finishes.
        init();
    }

    private void init() {
        mPageName = "SearchFragment";

        mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Init header
        etSearch = (EditText) findViewById(R.id.etSeatch);
        TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        TextView tvAsk = (TextView) findViewById(R.id.tvAsk);
        tvCancel.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvAsk.setOnClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MobclickAgent.onEvent(getContext(), "88");
                    mKeyword = etSearch.getText().toString().trim();
                    mAdapter.setKeyword(mKeyword);
                    search();
                }
                // Returning false leaves the IME action to the editor's default handling as well.
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mQuestion = s.toString().trim();
                // The clear button shows only while the box holds any text.
                if (s.length() > 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }
        });

        // Init list
        lvResults = (ListView) findViewById(R.id.lvResults);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        mAdapter = new SearchAdapter(getContext());
        lvResults.setAdapter(mAdapter);
        lvResults.setOnItemClickListener(this);

        // Posting defers the focus request and keyboard display to a later pass of the handler's
        // message loop, after init returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                etSearch.requestFocus();
                mImManager.showSoftInput(etSearch, 0);
            }
        });
    }

    private void search() {
        showProgressDialog();
        // A null search type requests all types at once.
        HttpHelper.search(mHandler, PAGE_SIZE, mKeyword, null);
    }

    /**
     * Repeats the search for one type with the current count plus PAGE_SIZE. Type 0 uses the
     * article count and search type 1; any other value uses the topic count and search type 3. For
     * example, with 10 articles shown, the request asks for 20.
     */
    private void additionalSearch(int type) {
        showProgressDialog();
        int size = 0;
        CSProto.eCltSearchType t;
        if (type == 0) {
            size = mArticleNum + PAGE_SIZE;
            t = CSProto.eCltSearchType.valueOf(1);
        } else {
            size = mBBSNum + PAGE_SIZE;
            t = CSProto.eCltSearchType.valueOf(3);
        }

        HttpHelper.search(mHandler, size, mKeyword, t);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Every reply, failed or not, closes the progress dialog and hides the keyboard.
        removeProgressDialog();
        mImManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 6) {
                CSProto.CltSearchSC sc = (CSProto.CltSearchSC) msg.obj;

                if (sc != null && sc.getRet().getNumber() == 1) {

                    int articleNum = sc.getCStructCount();
                    int bbsNum = sc.getTopicsCount();

                    // A count is replaced only when the reply has a positive one. For example, a
                    // topic-only reply with 0 articles keeps the earlier article count. The empty
                    // view is attached only when both counts are zero.
                    mArticleNum = articleNum > 0 ? articleNum : mArticleNum;
                    mBBSNum = bbsNum > 0 ? bbsNum : mBBSNum;
                    if (mArticleNum + mBBSNum == 0) {
                        lvResults.setEmptyView(ivEmpty);
                    }
                    mAdapter.setDataList(sc.getCStructList(), sc.getTopicsList());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tvCancel) { //-- Close the search page
            mImManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            finish();
        } else if (viewId == R.id.ivDelete) { //-- Delete input keyword
            etSearch.setText("");
            mImManager.showSoftInput(etSearch, 0);
        } else if (viewId == R.id.tvAsk) {
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 1 items ask for more of their data type. View type 2 items are results whose
        // payload is cast by data type: 0 means an article, anything else a forum topic.
        SearchAdapter.SearchItem item = mAdapter.getItem(position);
        if (item != null) {
            switch (item.viewType) {
                case 1:
                    additionalSearch(item.dataType);
                    break;

                case 2:
                    if (item.dataType == 0) {
                        //-- Article
                        CSProto.ArticleInfoStruct a = (CSProto.ArticleInfoStruct) item.result;
                        IntentForwardUtils.gotoArticleDetailActivity(getContext(), a.getTid(), false);
                    } else {
                        //-- BBS
                        CSProto.StForumArticle a = (CSProto.StForumArticle) item.result;
                        IntentForwardUtils.gotoAskDetail(getContext(), a.getArticleId(), false);
                    }
                    break;
            }
        }
    }
}
