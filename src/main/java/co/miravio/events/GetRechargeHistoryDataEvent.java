/*
 * Wraps a list of recharge items passed to the constructor; the getter hands back that same list
 * reference, unchanged.
 */
package co.miravio.events;

import com.pelsatro.client.models.RechargeItem;

import java.util.ArrayList;

public class GetRechargeHistoryDataEvent {
  private ArrayList<RechargeItem> rechargeHistory;

  public GetRechargeHistoryDataEvent(ArrayList<RechargeItem> rechargeHistory) {
    this.rechargeHistory = rechargeHistory;
  }

  public ArrayList<RechargeItem> getRechargeHistory() {
    return this.rechargeHistory;
  }
}
