// Stand-in backend: accounts: users, SMS codes, passwords, profile, wallet, bank cards, withdrawals, real-name auth, feedback, uploads.
package backend;

final class Users {
  private Users() {}

  static void register(Backend b) {
  }
}
