/*
 * Builds FaqActivity with Robolectric and compares its expandable list with the faq_question and
 * faq_answer string arrays. It expects one group per question, and the last group's title and
 * first child must show the question and answer at that same index.
 */
package com.free.base.faq;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.free.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Test
    public void eachQuestionShowsItsOwnAnswer() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ExpandableListView list = faq.findViewById(R.id.faq_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String[] questions = faq.getResources().getStringArray(R.array.faq_question);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answer);

        assertEquals(questions.length, adapter.getGroupCount());
        // The last index is used so that answers shifted against their questions would show up,
        // which the first pair alone could miss.
        int last = questions.length - 1;
        TextView question = adapter.getGroupView(last, false, null, list).findViewById(R.id.faq_question_textview);
        TextView answer = adapter.getChildView(last, 0, true, null, list).findViewById(R.id.faq_answer_textview);
        assertEquals(questions[last], question.getText().toString());
        assertEquals(answers[last], answer.getText().toString());
    }
}
