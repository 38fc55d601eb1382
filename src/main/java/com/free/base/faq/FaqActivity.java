/*
 * Screen listing frequently asked questions as an expandable list, with each question a group and
 * its answer as the single child. initViews sets up the toolbar, fills faqList from two parallel
 * string-array resources and then attaches an adapter that reads faqList directly. The list must
 * be complete before the adapter is set, or notifyDataSetChanged must follow any later change.
 */
package com.free.base.faq;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.free.base.BaseActivity;
import com.free.base.R;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity {

    private FaqAdapter mAdapter;
    private ExpandableListView expandableListView;

    /**
     * Shared by the activity and the inner adapter; index i holds question i and answer i.
     */
    private List<FaqItem> faqList = new ArrayList<>();

    public FaqActivity() {
        super(R.layout.activity_faq);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FaqActivity.class);
        activity.startActivity(intent);
    }

    private void initData() {
        try {
            initFaqList();
            // In initViews this runs before the adapter exists, so mAdapter is null and the notify
            // is skipped; the adapter reads the filled list once it is set.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initFaqList() {
        String[] questions = getResources().getStringArray(R.array.faq_question);
        String[] answers = getResources().getStringArray(R.array.faq_answer);
        // Pairs entries by index: with 3 questions and 3 answers this adds 3 items, and because
        // the question count drives the loop, extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            FaqItem questionItem = new FaqItem();
            questionItem.setQuestion(questions[i]);
            questionItem.setAnswer(answers[i]);
            faqList.add(questionItem);
        }
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        expandableListView = findViewById(R.id.faq_list_view);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The navigation arrow closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initData();

        mAdapter = new FaqAdapter();
        expandableListView.setAdapter(mAdapter);
    }

    private class FaqAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return faqList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every question has exactly one child, its answer.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return faqList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return faqList.get(groupPosition).getAnswer();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // All ids are 0, and hasStableIds returns false to match.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A recycled view is reused, and a fresh question row is inflated only when none is
            // passed in.
            if (view==null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_faq_question_item, viewGroup, false);
            }

            TextView textView = view.findViewById(R.id.faq_question_textview);
            textView.setText(faqList.get(groupPosition).getQuestion());

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view==null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_faq_answer_item, viewGroup, false);
            }

            // The answer text is read from the group; childPosition is always 0 here because each
            // group has one child.
            TextView textView = view.findViewById(R.id.faq_answer_textview);
            textView.setText(faqList.get(groupPosition).getAnswer());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes answer rows not selectable.
            return false;
        }
    }
}
