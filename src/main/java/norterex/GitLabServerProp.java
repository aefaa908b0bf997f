/*
 * A setting holding the public GitLab service address, used by non-self-hosted accounts and for
 * generating tokens.
 */
package norterex;

import com.syntevo.q.core.prop.QPropDescS;
import com.syntevo.q.core.prop.StringProperty;

class GitLabServerProp extends @QPropDescS(
	key = "gitlab.url",
	def = "https://gitlab.com",
	desc = "The address of gitlab.com, used by GitLab accounts (not by self-hosted ones) and to generate tokens."
) StringProperty {
}
