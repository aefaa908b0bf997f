/*
 * A setting that names the command used to open GitLab's sign-in page, with a blank value meaning
 * the desktop browser.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescS;
import com.syntevo.q.core.prop.StringProperty;

class GitLabBrowserProp extends @QPropDescS(
	key = "gitlab.oauth.browser",
	needsRestart = false,
	desc = "The command that opens GitLab's sign-in page when a token is generated; the page's address is appended. " +
		"Leave blank to use the desktop's web browser."
) StringProperty {
}
