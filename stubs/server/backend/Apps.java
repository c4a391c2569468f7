// Part of the backend stand-in (see Backend): apps/version, apps/install, app_back, the feedback post.
package backend;

public class Apps {

	Apps(Backend backend) {
	}
}
