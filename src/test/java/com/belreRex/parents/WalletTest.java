/*
 * Drives the wallet screens end to end against a backend that is reset before each test, and
 * checks both what the screens show and what the server stored. Helpers seed server state
 * directly: they credit the balance, pass real-name auth and bind a card, which puts a test past
 * the gates the wallet enforces. The app is then walked through auth, card binding and
 * withdrawals. Many steps wait on a condition instead of asserting at once, because screens fill
 * in after server replies.
 */
package com.belreRex.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import backend.Backend;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The wallet: balance and gates, real-name auth, bank card, withdrawals. */
@RunWith(AppRunner.class)
public class WalletTest {
  /**
   * Accepted by the card form; the test at the card-binding step types the same number with only
   * the last digit changed and expects it to be refused.
   */
  static final String CARD = "6222021234567894";
  AppDriver app;
  String userId;

  /**
   * Runs before every test, so each test starts from an empty backend and a freshly signed-in user
   * whose id fills the UID placeholder in admin().
   */
  @Before
  public void signIn() {
    Backend.start().reset();
    app = new AppDriver();
    userId = app.signIn("13800138010");
  }

  /**
   * Calls the backend directly, bypassing the app; every "UID" in the JSON becomes the signed-in
   * user's id.
   */
  String admin(String path, String json) {
    return Backend.get().call(path, json.replace("UID", userId));
  }

  /**
   * Only for calls that answer with an object under "result"; a missing key throws and fails the
   * test.
   */
  JSONObject server(String path) throws Exception {
    return new JSONObject(admin(path, "{}")).getJSONObject("result");
  }

  /**
   * Amounts are in fen: 12345 shows as ¥123.45, and 300000 is ¥3000.00.
   */
  void credit(int fen) {
    admin("stub/wallet/credit", "{\"userId\":\"UID\",\"amount\":" + fen + "}");
  }

  /**
   * Adds an auth record and then approves it, because the wallet will not let a card be bound
   * without passed auth.
   */
  void passedAuth() {
    admin("service/userAuth/add", "{\"userId\":\"UID\",\"realName\":\"赵一\",\"idCard\":\"110101199001011234\","
        + "\"idCardObverse\":\"a.jpg\",\"idCardReverse\":\"b.jpg\"}");
    admin("stub/userAuth/review", "{\"userId\":\"UID\",\"pass\":true}");
  }

  /**
   * Passes auth first, as the wallet requires auth before a card.
   */
  void boundCard() {
    passedAuth();
    admin("service/userBank/add", "{\"userId\":\"UID\",\"realName\":\"赵一\",\"bankNumber\":\"" + CARD
        + "\",\"bankName\":\"中国银行\",\"bankCity\":\"上海市\"}");
  }

  AppDriver openWallet() {
    app.start(new Intent(app.app, Ecare_HG_Personalinformation_MyMoney.class));
    // Waits until the wallet is the only window.
    return app.until("the wallet", () -> AppDriver.windows().size() == 1);
  }

  /**
   * Rows are created after the list's data arrives, so it waits until a row exists at position
   * before paging to it.
   */
  void pick(String listId, int position) {
    AdapterView<?> list = (AdapterView<?>) app.find(listId);
    app.until("the rows of " + listId, () -> list.getChildCount() > position);
    app.page(listId, position);
  }

  @Test
  public void walletShowsBalanceAuthAndCardAndOpensTheMoneyRecords() {
    // 12345 fen is credited with no auth or card, so the wallet should show the balance and both
    // "not yet" states.
    credit(12345);
    openWallet();
    assertEquals("¥123.45", app.text("text_money"));
    assertEquals("未认证", app.text("approve_text"));
    assertEquals("未绑定", app.text("cardstatus_text"));
    // The credit appears as a single record, so the first row's views can be read directly.
    app.click("money_details").untilShowing(Ecare_HG_Personalinformation_MyMoneyDetails.class);
    app.until("the record", () -> app.find("object_title") != null);
    assertEquals("+ ¥123.45", app.text("object_title"));
    assertEquals("订单奖励", app.text("content_title"));
  }

  @Test
  public void withoutAuthOrCardTheButtonsSayWhatIsMissing() {
    openWallet().click("btn_mybankcard");
    assertEquals("请先通过实名认证再来绑定银行卡。", app.toast());
    app.click("take_money");
    assertEquals("请先绑定银行卡。", app.toast());
    // Neither refusal leaves the wallet.
    assertEquals(Ecare_HG_Personalinformation_MyMoney.class, app.top().getClass());
  }

  /** Fills the auth form with two ID photos from the camera and submits it. */
  void submitAuth(String name) {
    app.untilShowing(Ecaer_HG_QualificationCertification_Many_Activity.class);
    app.type("real_name", name).type("id_number", "11010119900101123X");
    // Two photo cells, one for each side of the ID card; each cell is picked and then answered by
    // the camera.
    for (int i = 0; i < 2; i++) {
      pick("noScrollgridview", i);
      app.click("btn_headphoto").answerPicture();
    }
    app.click("confirm_button").untilShowing(Ecaer_HG_BinderCardSuccessActivity.class);
    assertEquals("上传身份证快照成功,等待审核", app.text("text_type"));
    app.click("confirm_button");
  }

  /**
   * Waits for the wallet and then for its auth label to read the given status, since the label
   * changes only after the server answers.
   */
  void untilWallet(String auth) {
    app.untilShowing(Ecare_HG_Personalinformation_MyMoney.class).until(auth, () -> app.text("approve_text").equals(auth));
  }

  @Test
  public void authIsSubmittedRejectedWithAReasonResubmittedAndPassed() throws Exception {
    openWallet().click("btn_userauth");
    submitAuth("钱二");
    untilWallet("审核中");
    app.click("btn_userauth").untilShowing(Ecaer_HG_QualificationCertification_Many_DetailsActivity.class);
    app.until("the record", () -> app.text("text_status").equals("审核中"));
    assertEquals("钱二", app.text("text_realname"));
    app.click("back_button");

    // Rejects the pending auth on the server, with a reason that the fail screen must show.
    admin("stub/userAuth/review", "{\"userId\":\"UID\",\"pass\":false,\"rejectReason\":\"照片不清晰\"}");
    // Opening the records and coming back brings the wallet to the front again, and the test then
    // waits for the rejected status.
    app.click("money_details").back();
    untilWallet("认证失败");
    app.click("btn_userauth").untilShowing(Ecaer_HG_Qualification_FailActivity.class);
    app.until("the reason", () -> app.text("text_rejectReason").equals("照片不清晰"));
    app.click("re_upload").untilShowing(Ecaer_HG_QualificationCertification_Many_Activity.class);
    // A re-upload must edit the existing record. The default of true makes a missing ifAdd extra
    // fail this check, and the authId must match the server's record.
    assertFalse(app.top().getIntent().getBooleanExtra("ifAdd", true));
    assertEquals(server("service/userAuth/getAuth1/" + userId).getString("authId"), app.top().getIntent().getStringExtra("authId"));
    submitAuth("钱二二");
    untilWallet("审核中");

    admin("stub/userAuth/review", "{\"userId\":\"UID\",\"pass\":true}");
    app.click("btn_userauth").untilShowing(Ecaer_HG_QualificationCertification_Many_DetailsActivity.class);
    app.until("passed", () -> app.text("text_status").equals("已认证"));
    // The local database must hold the name from the resubmission, not the first one.
    assertEquals("钱二二", new factory.serveSqliteCRUD(app.app).query().getRealName());
    app.click("back_button");
    untilWallet("已认证");
  }

  @Test
  public void aCardIsBoundWithACheckedNumberAndTheWalletShowsIt() throws Exception {
    passedAuth();
    openWallet().click("btn_mybankcard").untilShowing(Ecaer_HG_BinderCardActivity.class);
    app.click("linear_selectbank").untilShowing(Ecaer_HG_SelectBankActivity.class);
    // Row 1 of the bank list. Its name is read back from the form rather than hard-coded, and
    // later compared with the server.
    pick("listview_bank", 1);
    String bank = app.untilShowing(Ecaer_HG_BinderCardActivity.class).text("text_openbank");
    app.click("linear_selectcity").untilShowing(Ecaer_HG_SelectCityActivity.class);
    pick("listview_city", 0);
    app.untilShowing(Ecaer_HG_BinderCardActivity.class).type("card_number", "6222021234567895").click("confirm_button");
    // A refused number keeps the form open, so the correct number can be typed into the same
    // field.
    assertEquals("请输入正确的银行卡号码", app.toast());
    app.type("card_number", CARD).click("confirm_button").untilShowing(Ecaer_HG_BinderCardSuccessActivity.class);
    assertEquals("绑定银行卡成功", app.text("text_type"));
    app.click("confirm_button");
    app.untilShowing(Ecare_HG_Personalinformation_MyMoney.class).until("bound", () -> app.text("cardstatus_text").equals("已绑定"));
    JSONObject card = server("service/userBank/" + userId);
    assertEquals(CARD, card.getString("bankNumber"));
    assertEquals(bank, card.getString("bankName"));
    // The stored city is compared without the 市 suffix that the admin helpers send.
    assertEquals("上海", card.getString("bankCity"));
    assertEquals("赵一", card.getString("realName"));
  }

  @Test
  public void aRefusedCardShowsTheServersReason() {
    passedAuth();
    openWallet().click("btn_mybankcard").untilShowing(Ecaer_HG_BinderCardActivity.class);
    app.click("linear_selectbank").untilShowing(Ecaer_HG_SelectBankActivity.class);
    pick("listview_bank", 1);
    app.untilShowing(Ecaer_HG_BinderCardActivity.class).click("linear_selectcity").untilShowing(Ecaer_HG_SelectCityActivity.class);
    pick("listview_city", 0);
    // The card is bound on the server after the form is open, so the app's own submit is refused
    // and its toast shows the server's message.
    admin("service/userBank/add", "{\"userId\":\"UID\",\"bankNumber\":\"" + CARD + "\",\"bankName\":\"中国银行\",\"bankCity\":\"上海市\"}");
    app.untilShowing(Ecaer_HG_BinderCardActivity.class).type("card_number", CARD).click("confirm_button");
    app.until("the refusal", () -> "已绑定银行卡".equals(app.toast()));
  }

  @Test
  public void theCardShowsMaskedAndOnlyARetypedNumberSavesANewBank() throws Exception {
    boundCard();
    openWallet().click("btn_mybankcard").untilShowing(Ecaer_HG_QueryCardStatusActivity.class);
    app.until("the card", () -> app.text("card_number").startsWith("6222 "));
    // Only the first four and last four digits are shown.
    assertEquals("6222 ***** 7894", app.text("card_number"));
    // Saving stays disabled while the number has not been retyped; choosing a bank and city alone
    // does not enable it (checked again below).
    assertFalse(app.find("confirm_button").isEnabled());
    app.click("linear_selectbank").untilShowing(Ecaer_HG_SelectBankActivity.class).click("back_button");
    app.click("linear_selectcity").untilShowing(Ecaer_HG_SelectCityActivity.class).click("back_button");
    app.untilShowing(Ecaer_HG_QueryCardStatusActivity.class).click("linear_selectbank");
    pick("listview_bank", 3);
    String bank = app.untilShowing(Ecaer_HG_QueryCardStatusActivity.class).text("text_openbank");
    assertFalse(app.find("confirm_button").isEnabled());
    app.type("card_number", CARD).click("confirm_button").untilShowing(Ecaer_HG_BinderCardSuccessActivity.class);
    assertEquals("绑定银行卡修改成功", app.text("text_type"));
    // After a change, the stack holds only the wallet and the success screen.
    assertEquals("the change-card screen is closed under it", 2, app.stack.size());
    app.click("confirm_button").untilShowing(Ecare_HG_Personalinformation_MyMoney.class);
    assertEquals(1, app.stack.size());
    assertEquals(bank, server("service/userBank/" + userId).getString("bankName"));
    assertEquals(CARD, server("service/userBank/" + userId).getString("bankNumber"));
  }

  @Test
  public void aWithdrawalLeavesTheBalanceAndShowsInTheLog() throws Exception {
    boundCard();
    // 300000 fen is ¥3000.00. Withdrawing 200 yuan leaves 280000 fen, which the wallet shows as
    // ¥2800.00.
    credit(300000);
    openWallet().click("take_money").untilShowing(Ecare_HG_Personalinformation_TakeMyMoney.class);
    app.type("approve_text", "200").click("btn_submit").untilShowing(Ecare_HG_Personalinformation_TakeMyMoneyAccept.class);
    app.click("submit_bnt").untilShowing(Ecare_HG_Personalinformation_MyMoney.class);
    app.until("the new balance", () -> app.text("text_money").equals("¥2800.00"));
    assertEquals(280000, server("service/user/myWallet/" + userId).getInt("amount"));
    app.click("take_money").untilShowing(Ecare_HG_Personalinformation_TakeMyMoney.class).click("btn_takemoneylog");
    app.untilShowing(Ecare_HG_Personalinformation_TakeMyMoneyLog.class).until("the log", () -> app.find("money_text") != null);
    assertEquals("¥200.00", app.text("money_text"));
    // A new withdrawal is listed as still being processed.
    assertEquals("处理中", app.text("status_text"));
  }

  @Test
  public void aWithdrawalMustBe100To5000YuanAndNotAboveTheBalance() throws Exception {
    boundCard();
    credit(300000);
    openWallet().click("take_money").untilShowing(Ecare_HG_Personalinformation_TakeMyMoney.class);
    // 99 is just below the 100-yuan minimum and 5001 just above the 5000 maximum, so either one
    // keeps submit disabled.
    for (String amount : new String[] {"99", "5001"}) {
      assertFalse(amount, app.type("approve_text", amount).find("btn_submit").isEnabled());
    }
    // 3001 is inside the allowed range but exceeds the ¥3000.00 balance, so it is refused only
    // after submit.
    app.type("approve_text", "3001").click("btn_submit");
    assertEquals("提现金额应小于余额", app.toast());
    assertEquals(Ecare_HG_Personalinformation_TakeMyMoney.class, app.top().getClass());
    // A refused request must leave the balance at 300000 fen and create no withdrawal record.
    assertEquals(300000, server("service/user/myWallet/" + userId).getInt("amount"));
    assertTrue(new JSONObject(admin("service/userWithdrawals/list/" + userId, "{}")).getJSONArray("result").length() == 0);
  }
}
