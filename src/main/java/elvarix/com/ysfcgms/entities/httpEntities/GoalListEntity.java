/*
 * Holds a list of Goal entries in content, with a getter and a setter, on top of the shared header
 * from HttpExchangeEntityBase.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import java.util.List;

import elvarix.com.ysfcgms.entities.Goal;

public class GoalListEntity extends HttpExchangeEntityBase {
	private List<Goal> content;

	public List<Goal> getContent() {
		return content;
	}

	public void setContent(List<Goal> content) {
		this.content = content;
	}
}
