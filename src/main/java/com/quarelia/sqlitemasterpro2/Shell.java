package com.quarelia.sqlitemasterpro2;

/**
 * Runs a command in the root shell of RootUtils and returns its output.
 */
public class Shell {

	public static class ShellException extends Exception {
		public ShellException(String msg) {
			super(msg);
		}
	}

	public static String sudo(String command) throws ShellException {
		CommandResult cmdres = RootUtils.runRootCommand2(command);
		if (!cmdres.error.equals(""))
			throw new ShellException(cmdres.error);
		return cmdres.result;
	}
}
