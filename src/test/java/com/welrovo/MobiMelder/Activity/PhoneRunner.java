package com.welrovo.MobiMelder.Activity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs each test in a sandbox of its own, as a phone runs each start of the app in a new process:
 * the app's static singletons begin fresh. System.exit ends that process, not the JVM: it throws
 * ProcessExit.
 */
public class PhoneRunner extends RobolectricTestRunner {

	/** The app called System.exit(status). */
	public static class ProcessExit extends Error {
		public final int status;

		public ProcessExit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		String process = "process." + method.getDeclaringClass().getName() + "." + method.getName();
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(process).doNotAcquireClass(ProcessExit.class)
				// calls to System.exit reach the interceptor below only from instrumented classes: these
				// are the app's two callers
				.addInstrumentedClass("com.welrovo.MoForMobile.Activity.SettingsActivity")
				.addInstrumentedClass("com.welrovo.MoForMobile.Activity.UnregistrationFailure$1").build();
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
		interceptors.add(new ExitInterceptor());
		return interceptors;
	}

	/** Robolectric makes it anew by its constructor, hence a public class of its own. */
	public static class ExitInterceptor extends Interceptor {
		public ExitInterceptor() {
			super(new MethodRef(System.class, "exit"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (type, value, params) -> exit((Integer) params[0]);
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type)
				throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit",
					MethodType.methodType(Object.class, int.class)).asType(type);
		}

		private static Object exit(int status) {
			throw new ProcessExit(status);
		}
	}
}
