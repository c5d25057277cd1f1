/*
 * Runs a method chosen by name on a new thread through reflection; run resolves the class, maps
 * argument types, then invokes, and any failure is only printed.
 */
package de.elbevia.util;

import java.lang.reflect.Method;

public class ThreadWrapper implements Runnable{

	private String _methname = null;
	private Object[] _param = null;
	private Object _invoker = null;
	
	public ThreadWrapper(String methname, Object[] params, Object invoker)
	{
		_methname = methname;
		_param = params;
		_invoker = invoker;
	}
	
	public void start()
	{
		  Thread t = new Thread(this);
		  t.start();
	}
	
	public static void main(String[] args)
	{
		Object[] args1 = {"Ich gehe zu Schule"};
		ThreadWrapper t1 = new ThreadWrapper("parseSearchString",args1, new VectorUtils());
		t1.start();
		Object[] args2 = {new Double(2.90)};
		ThreadWrapper t2 = new ThreadWrapper("java.lang.Math.sqrt",args2, null);
		t2.start();
	}
	
	@SuppressWarnings("unchecked")
	public void run()
	{
		try
		{
			Class clazz = null;
			// "java.lang.Math.sqrt" splits into class "java.lang.Math" and method "sqrt"; without
			// a dot the invoker's class is used, or ThreadWrapper when invoker is null.
			int pos = _methname.lastIndexOf('.');
			if(pos == -1)
			{
				if(_invoker != null)
					clazz = _invoker.getClass();
				else
					clazz = ThreadWrapper.class;
			}
			else
			{
				clazz =  Class.forName(_methname.substring(0,pos));
				_methname = _methname.substring(pos+1);
			}
			Class[] formparas = new Class[_param.length];
			for(int i = 0;i<_param.length;i++)
			{
				formparas[i] = _param[i].getClass();
				// Double, Long, Boolean and Integer arguments match primitive parameters, so a
				// Double finds Math.sqrt(double); other arguments must match the declared class
				// exactly.
				if(_param[i].getClass().equals(Double.class))
					formparas[i] = Double.TYPE;
				if(_param[i].getClass().equals(Long.class))
					formparas[i] = Long.TYPE;
				if(_param[i].getClass().equals(Boolean.class))
					formparas[i] = Boolean.TYPE;
				if(_param[i].getClass().equals(Integer.class))
					formparas[i] = Integer.TYPE;
			}
			Method meth = clazz.getMethod(_methname,formparas);
			meth.invoke(_invoker, _param);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	 
}
