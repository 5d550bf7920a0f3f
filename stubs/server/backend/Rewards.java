// Stand-in backend: coupons, points, promotion rewards and recommendations.
package backend;

final class Rewards {
  private Rewards() {}

  static void register(Backend b) {
  }
}
