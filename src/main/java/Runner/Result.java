package Runner;

/*
 * Simple class to put down our results
 */
public class Result{
	
	public double coverage;
	public double evaluation;
	
	public Result(){
		
	}

	public Result(double c, double e){
		coverage=c;
		evaluation=e;
	}
	
	@Override
	public String toString(){
		// Tab-separated, so each result fits one table row. The no-argument constructor leaves
		// both values at 0.0.
		String res = coverage + "\t" + evaluation;
		return res;
	}

}
