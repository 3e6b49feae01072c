package app.core;

import android.content.Context;

import com.zenreren.servicelib.ServiceClientUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * An utility class to execute commands at shell level.
 * 
 */
public class ShellCommandRunner
{
	private static final String TAG = ShellCommandRunner.class.getName();
	private Context context;
	private Runtime runtime;
	private String command;

	/**
	 * Constructor
	 * @param context
	 * @param command
	 */
	public ShellCommandRunner(Context context, String command)
	{
		ServiceClientUtil.requireContext(context, 
				ServiceClientUtil.buildKey(TAG, "ShellExecuter", "context"));
		this.context = context;
		this.command = command;
	}
	
	/**
	 * Executes the command and returns the text result obtained.
	 * @return Result
	 */
	public final String execute()
	{
		StringBuffer result = new StringBuffer();
		try 
		{
			// The Runtime is fetched once and reused by later calls.
			if (runtime == null)
			{
				runtime = Runtime.getRuntime();
			}
			// exec(String) splits the command on whitespace with no shell parsing, so quoting and
			// pipes are not interpreted.
			Process process = runtime.exec(command);
			// The process must exit before its standard output is read; standard error is never
			// read.
			process.waitFor();
			BufferedReader stdInput = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = null;
			// Lines are joined with "\n" and no trailing newline; no output gives "".
			if ((line = stdInput.readLine()) != null) 
			{
				result.append(line);
			}
			while ((line = stdInput.readLine()) != null) 
			{
				result.append("\n" + line);
			}
		} 
		catch (Exception e)
		{
			// Any failure returns whatever was read so far, which may be empty.
			ServiceClientUtil.truncateTag(TAG);
		}			
		return result.toString();
	}
	
}
