/*
 * Builds, in the constructor, one Saxon extension function for each name of a public static method
 * declared directly on each given class, keeping only methods whose parameter and return types all
 * map to an XPath type. Methods that share a name become one function whose arity range spans
 * their parameter counts, and whose declared argument and result types come from the form with the
 * most parameters. At call time the form whose parameter count equals the number of arguments is
 * invoked by reflection. The first item of each argument is converted to Java, and the result is
 * converted back to an XPath value.
 */
package org.fensavia.common.xpath.saxon;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Offers the public static methods of classes as XPath functions: method {@code m} of class
 * {@code a.b.C} is the function {@code Q{java:a.b.C}m}. Arguments and results may be strings,
 * locales (as language tags), URIs, booleans, integers and doubles.
 */
public class ReflexiveExtensionFunctionProvider implements ExtensionFunctionProvider {

	private final List<ExtensionFunctionDefinition> definitions = new ArrayList<>();

	/**
	 * The declaring-class check drops inherited static methods, so each class offers only its own.
	 * The LinkedHashMap keeps the order in which getMethods returns the names.
	 */
	public ReflexiveExtensionFunctionProvider(Class<?>... classes) {
		for (Class<?> c : classes) {
			Map<String,List<Method>> byName = new LinkedHashMap<>();
			for (Method m : c.getMethods())
				if (Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() == c && supported(m))
					byName.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(m);
			// The namespace is "java:" plus the class name, with an empty prefix. For example,
			// lang(Locale) on a.b.C becomes Q{java:a.b.C}lang.
			for (Map.Entry<String,List<Method>> e : byName.entrySet())
				definitions.add(definition(new StructuredQName("", "java:" + c.getName(), e.getKey()), e.getValue()));
		}
	}

	@Override
	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		return definitions;
	}

	/**
	 * The context is not used; the engine passes null here.
	 */
	@Override
	public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> context) {
		return definitions;
	}

	/**
	 * A method is kept only when type maps every parameter and the return type. A void method maps
	 * to null and is therefore left out.
	 */
	private static boolean supported(Method m) {
		for (Class<?> t : m.getParameterTypes())
			if (type(t) == null)
				return false;
		return type(m.getReturnType()) != null;
	}

	/**
	 * A null result marks the type as unsupported. Strings, locales and URIs are optional, so an
	 * empty argument reaches the method as null. Booleans, integers and doubles take exactly one
	 * item.
	 */
	private static SequenceType type(Class<?> t) {
		if (t == String.class || t == Locale.class)
			return SequenceType.OPTIONAL_STRING;
		if (t == URI.class)
			return SequenceType.OPTIONAL_ANY_URI;
		if (t == boolean.class || t == Boolean.class)
			return SequenceType.SINGLE_BOOLEAN;
		if (t == int.class || t == long.class || t == Integer.class || t == Long.class)
			return SequenceType.SINGLE_INTEGER;
		if (t == double.class || t == Double.class)
			return SequenceType.SINGLE_DOUBLE;
		return null;
	}

	/**
	 * An empty argument (no head item) becomes null. Underscores in a locale become hyphens, so
	 * "en_US" is read as the tag "en-US". Because supported has already filtered the types, only
	 * double reaches the last line.
	 */
	private static Object toJava(Item item, Class<?> t) throws XPathException {
		if (item == null)
			return null;
		String s = item.getStringValue();
		if (t == String.class)
			return s;
		if (t == Locale.class)
			return Locale.forLanguageTag(s.replace('_', '-'));
		if (t == URI.class)
			return URI.create(s);
		if (t == boolean.class || t == Boolean.class)
			return ((BooleanValue)item).getBooleanValue();
		if (t == int.class || t == Integer.class)
			return Integer.parseInt(s);
		if (t == long.class || t == Long.class)
			return Long.parseLong(s);
		return Double.parseDouble(s);
	}

	/**
	 * A null result becomes the empty sequence. A Locale becomes its language tag, and Integer and
	 * Long both become xs:integer. Anything else, String included, becomes a string through
	 * toString.
	 */
	private static Sequence<?> toXPath(Object o) {
		if (o == null)
			return EmptySequence.getInstance();
		if (o instanceof Locale)
			return new StringValue(((Locale)o).toLanguageTag());
		if (o instanceof URI)
			return new AnyURIValue(o.toString());
		if (o instanceof Boolean)
			return BooleanValue.get((Boolean)o);
		if (o instanceof Integer || o instanceof Long)
			return Int64Value.makeIntegerValue(((Number)o).longValue());
		if (o instanceof Double)
			return new DoubleValue((Double)o);
		return new StringValue(o.toString());
	}

	/**
	 * min collects the fewest parameters and max the most. The >= makes the last form with the
	 * most parameters the widest one. For example, f(String) and f(String, int) give min 1, max 2,
	 * and argument types OPTIONAL_STRING and SINGLE_INTEGER.
	 */
	private static ExtensionFunctionDefinition definition(StructuredQName name, List<Method> methods) {
		int min = Integer.MAX_VALUE, max = 0;
		Method longest = methods.get(0);
		for (Method m : methods) {
			min = Math.min(min, m.getParameterCount());
			if (m.getParameterCount() >= max) {
				max = m.getParameterCount();
				longest = m;
			}
		}
		final int minArgs = min, maxArgs = max;
		final Method widest = longest;
		return new ExtensionFunctionDefinition() {
			public StructuredQName getFunctionQName() {
				return name;
			}
			public int getMinimumNumberOfArguments() {
				return minArgs;
			}
			public int getMaximumNumberOfArguments() {
				return maxArgs;
			}
			// Only the widest form's types are declared, so a shorter form is checked against that
			// form's leading types.
			public SequenceType[] getArgumentTypes() {
				Class<?>[] p = widest.getParameterTypes();
				SequenceType[] types = new SequenceType[p.length];
				for (int i = 0; i < p.length; i++)
					types[i] = type(p[i]);
				return types;
			}
			public SequenceType getResultType(SequenceType[] args) {
				return type(widest.getReturnType());
			}
			public ExtensionFunctionCall makeCallExpression() {
				return new ExtensionFunctionCall() {
					// The first form whose parameter count equals args.length is used, even when
					// several forms share that count. Exceptions thrown inside the method are
					// reported through their cause's message, prefixed with the function name.
					public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
						for (Method m : methods)
							if (m.getParameterCount() == args.length) {
								Object[] a = new Object[args.length];
								for (int i = 0; i < args.length; i++)
									a[i] = toJava(args[i].head(), m.getParameterTypes()[i]);
								try {
									return toXPath(m.invoke(null, a));
								} catch (ReflectiveOperationException e) {
									Throwable cause = e.getCause() != null ? e.getCause() : e;
									throw new XPathException(name.getDisplayName() + ": " + cause.getMessage(), cause);
								}
							}
						// Reached only when no form has that number of parameters.
						throw new XPathException("No form of " + name.getDisplayName() + " takes " + args.length + " arguments");
					}
				};
			}
		};
	}
}
