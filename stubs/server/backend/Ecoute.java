// Part of the backend stand-in (see Backend): listening (ecoute/*, radio/list).
package backend;

public class Ecoute {

	Ecoute(Backend backend) {
	}
}
