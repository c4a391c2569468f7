// Part of the backend stand-in (see Backend): site/alogin, site/aregister, user/vip, vip/verify, vip/fee, vip/ajoin.
package backend;

public class Accounts {

	Accounts(Backend backend) {
	}
}
