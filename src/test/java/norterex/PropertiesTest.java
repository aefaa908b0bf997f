/*
 * Checks the defaults of four settings read from system properties and how set values override
 * them. It also checks that the prompt history count is clamped into range.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PropertiesTest {

	@AfterEach
	void clear() {
		// Clears every property the test may set, so values don't carry over into other tests.
		for (String key : new String[] {"ai.agent.promptHistory.maxCount", "log.graph.layout.branchOrder", "log.branchPriorities",
				"log.branchOrder", "log.graph.draw.mergeCommitsGray", "log.graph.draw.selectionLineColor"}) {
			System.clearProperty(key);
		}
	}

	@Test
	void defaultsOverridesAlternatesAndClamping() {
		assertEquals(10, new PromptHistorySetting().getValue());
		assertEquals("develop,feature,release,master,hotfix,support", new BranchOrderProp().getValue());
		assertFalse(new MergeGrayProp().getValue());
		assertEquals("", new SelectionLineColorProp().getValue());

		System.setProperty("ai.agent.promptHistory.maxCount", "42");
		assertEquals(42, new PromptHistorySetting().getValue());
		System.setProperty("ai.agent.promptHistory.maxCount", "1000");
		// Values are clamped to 1..100: 1000 gives 100 and 0 gives 1.
		assertEquals(100, new PromptHistorySetting().getValue());
		System.setProperty("ai.agent.promptHistory.maxCount", "0");
		assertEquals(1, new PromptHistorySetting().getValue());

		System.setProperty("log.branchPriorities", "master,develop,feature,release,hotfix,support");
		assertEquals("master,develop,feature,release,hotfix,support", new BranchOrderProp().getValue());
		// log.branchPriorities overrides the default, and log.graph.layout.branchOrder wins when
		// both are set.
		System.setProperty("log.graph.layout.branchOrder", "support,hotfix,master,release,feature,develop");
		assertEquals("support,hotfix,master,release,feature,develop", new BranchOrderProp().getValue());

		System.setProperty("log.graph.draw.mergeCommitsGray", "true");
		assertTrue(new MergeGrayProp().getValue());
	}
}
