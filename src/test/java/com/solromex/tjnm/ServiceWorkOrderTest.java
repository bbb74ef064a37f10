/*
 * Tests work orders for a logged-in user whose list holds three orders: unevaluated, solved and
 * unsolved. A row opens WorkOrderDetailsActivity. Its evaluate button opens
 * WorkOrderEvaluateActivity, which submits stars, a comment and a solved-or-not answer, then
 * returns RESULT_OK. back hands that result to the details, which reload from the portal. halfStep
 * builds the evaluation screen while requests are held back, so a half-step rating bar is in place
 * before the saved evaluation loads into it.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceWorkOrderTest extends AppTestBase {

	private WorkOrderListActivity list;

	@Before
	public void openList() {
		loggedIn("13800000001");
		list = start(WorkOrderListActivity.class);
	}

	/** Opens the details of list row i. */
	private WorkOrderDetailsActivity details(int i) {
		ListView view = (ListView) list.findViewById(R.id.list_view);
		view.performItemClick(null, i, i);
		return start(started(list));
	}

	private WorkOrderEvaluateActivity evaluate(WorkOrderDetailsActivity details) {
		click(details, R.id.workorder_evaluate);
		return start(started(details));
	}

	/** Returns the evaluation screen's result to the details, which reload. */
	private void back(WorkOrderDetailsActivity details, Activity evaluate) {
		assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
		// The details screen reloads only when handed RESULT_OK, which is passed here by hand with
		// an intent naming the evaluation screen.
		shadowOf(details).receiveResult(new Intent(details, WorkOrderEvaluateActivity.class), Activity.RESULT_OK, null);
		waitForNetwork();
	}

	private String row(int i) {
		ListView view = (ListView) list.findViewById(R.id.list_view);
		return String.join(" ", texts(view.getAdapter().getView(i, null, view)));
	}

	@Test
	public void unevaluatedOrderIsEvaluatedWithStars() {
		assertEquals(3, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
		assertTrue(row(0), row(0).endsWith("电视无信号") && row(0).contains("未评价"));
		assertTrue(row(1).contains("已解决"));
		assertTrue(row(2).contains("未解决"));

		WorkOrderDetailsActivity details = details(0);
		assertEquals(Arrays.asList("客户编号", "C13800000001", "客户名称", "用户0001", "客户地址", "幸福路1号"),
				texts(details.findViewById(R.id.client_info)));
		assertEquals(Arrays.asList("联系人姓名", "用户0001", "联系电话", "13800000001"),
				texts(details.findViewById(R.id.linkman_info)));
		assertEquals("电话受理", texts(details.findViewById(R.id.maintain_info)).get(3));
		assertEquals("评价工单", text(details, R.id.workorder_evaluate));

		WorkOrderEvaluateActivity evaluate = evaluate(details);
		assertEquals("是", text(evaluate, R.id.yesorno));
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
		type(evaluate, R.id.content, "师傅很专业");
		click(evaluate, R.id.workorder_evaluate_commit);
		assertEquals("评价成功", toast());
		back(details, evaluate);

		// After reload, the button offers the evaluation details instead, and the client and
		// maintenance sections shrink to three and two child views.
		assertEquals("评价详情", text(details, R.id.workorder_evaluate));
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.client_info)).getChildCount());
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.maintain_info)).getChildCount());
		evaluate = evaluate(details);
		assertEquals(4f, ((RatingBar) evaluate.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("师傅很专业", text(evaluate, R.id.content));
	}

	/** Opens the evaluation screen on a half-step bar, set before its evaluation loads. */
	private WorkOrderEvaluateActivity halfStep(Intent intent) {
		// Stopping the request queue holds the evaluation load back until the step size is
		// changed, so the loaded rating lands on a half-step bar.
		NMApplication.getInstance().getRequestQueue().stop();
		WorkOrderEvaluateActivity evaluate = Robolectric.buildActivity(WorkOrderEvaluateActivity.class, intent).setup().get();
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setStepSize(0.5f);
		NMApplication.getInstance().getRequestQueue().start();
		waitForNetwork();
		return evaluate;
	}

	@Test
	public void halfStepBarSendsAndShowsWholeStars() {
		WorkOrderDetailsActivity details = details(0);
		click(details, R.id.workorder_evaluate);
		Intent intent = started(details);
		WorkOrderEvaluateActivity evaluate = halfStep(intent);
		((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(3);
		click(evaluate, R.id.workorder_evaluate_commit);
		assertEquals("评价成功", toast());
		// Reopening with the same intent must show the three stars that were sent, as a whole
		// value.
		assertEquals(3f, ((RatingBar) halfStep(intent).findViewById(R.id.ratingBar)).getRating(), 0);
	}

	@Test
	public void unsolvedAnswerSendsNoStarsAndHidesTheButton() {
		WorkOrderDetailsActivity details = details(0);
		WorkOrderEvaluateActivity evaluate = evaluate(details);
		click(evaluate, R.id.problem);
		Intent resolveIntent = started(evaluate);
		Activity resolve = start(resolveIntent);
		click(resolve, R.id.no);
		// The resolve screen's "no" answer is passed back to the evaluation screen by hand.
		shadowOf(evaluate).receiveResult(resolveIntent, Activity.RESULT_OK, shadowOf(resolve).getResultIntent());
		assertEquals("否", text(evaluate, R.id.yesorno));
		// An unsolved answer hides the rating area, so no stars are sent.
		assertEquals(View.INVISIBLE, evaluate.findViewById(R.id.evaluate).getVisibility());
		click(evaluate, R.id.workorder_evaluate_commit);
		back(details, evaluate);
		// Once reloaded, an evaluated but unsolved order shows no evaluate button.
		assertEquals(View.GONE, details.findViewById(R.id.workorder_evaluate).getVisibility());
	}

	@Test
	public void evaluatingWithoutStarsIsRefused() {
		WorkOrderEvaluateActivity evaluate = evaluate(details(0));
		click(evaluate, R.id.workorder_evaluate_commit);
		assertEquals("请先评星再提交", toast());
		// The screen stays open after the refusal toast.
		assertFalse(evaluate.isFinishing());
	}

	@Test
	public void orderStatesGiveTheirButtons() {
		WorkOrderDetailsActivity solved = details(1);
		assertEquals("评价详情", text(solved, R.id.workorder_evaluate));
		WorkOrderEvaluateActivity evaluate = evaluate(solved);
		// The solved order's saved evaluation loads five stars and its comment, with every input
		// locked and the submit button gone.
		assertEquals(5f, ((RatingBar) evaluate.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("上门及时", text(evaluate, R.id.content));
		List<View> locked = Arrays.asList(evaluate.findViewById(R.id.ratingBar), evaluate.findViewById(R.id.content),
				evaluate.findViewById(R.id.problem));
		for (View view : locked) {
			assertFalse(view.isEnabled());
		}
		assertEquals(View.GONE, evaluate.findViewById(R.id.workorder_evaluate_commit).getVisibility());

		// The unsolved order in row 2 shows no evaluate button.
		assertEquals(View.GONE, details(2).findViewById(R.id.workorder_evaluate).getVisibility());
	}
}
