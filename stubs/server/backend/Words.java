// Part of the backend stand-in (see Backend): the dictionary and word books (dict/*).
package backend;

public class Words {

	Words(Backend backend) {
	}
}
