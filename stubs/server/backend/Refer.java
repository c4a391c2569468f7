// Part of the backend stand-in (see Backend): proverbs, French names and grammar (refer/*, grammaire/*).
package backend;

public class Refer {

	Refer(Backend backend) {
	}
}
