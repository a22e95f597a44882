/*
 * Immutable value holding one help entry's question and answer text, which HelpItemAdapter reads
 * to fill each list row.
 */
package ralravan.playbook.data;

/**
 * List row for one help entry: a question and its answer.
 */
public class HelpItem {

	private String question;
	private String answer;

	public HelpItem(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

}
