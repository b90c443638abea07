package com.quamerix;

/**
 * A question the player can ask a character, its answer and what it triggers
 */
public class CharacterDialogue
{
	private String question;
	private String answer;
	private int type;
	private int requirement;

	public CharacterDialogue( String _question, String _answer, int _type, int _requirement )
	{
		question = _question;
		answer = _answer;
		type = _type;
		requirement = _requirement;
	}

	public String getQuestion()
	{
		return question;
	}

	public String getAnswer()
	{
		return answer;
	}

	public int getType()
	{
		return type;
	}
}
