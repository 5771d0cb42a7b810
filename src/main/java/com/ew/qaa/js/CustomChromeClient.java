/*
 * Lets page script call Java without addJavascriptInterface. The constructor builds a script
 * defining window.<name> with one function per public static method of scope; each function calls
 * prompt with "name:method" as the message and its arguments as a JSON array. onProgressChanged
 * injects that script once per page load. onJsPrompt catches matching prompts, calls the method by
 * reflection and returns its result to the script as the prompt's value. Prompts with other
 * messages keep the default behavior.
 */
package com.ew.qaa.js;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 把一个类的公有静态方法以 name 注入到网页里：页面脚本调用 name.方法(参数...)，
 * 通过 prompt 传到这里，反射调用后把返回值交回脚本
 */
public class CustomChromeClient extends WebChromeClient {
    private final String mName;
    private final Class mScope;
    private final String mInjectJs;
    /**
     * Reset while progress is at or below 25, so each new page gets its own injection.
     */
    private boolean mIsInjected;

    public CustomChromeClient(String name, Class scope) {
        mName = name;
        mScope = scope;
        StringBuilder js = new StringBuilder("javascript:window." + name + "={");
        // getMethods returns only public methods, inherited ones included, so inherited public
        // static methods are exposed too, while instance methods are skipped.
        for (Method method : scope.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                // For a method foo, calling HostApp.foo(1,"a") in the page runs
                // prompt('HostApp:foo','[1,"a"]').
                js.append(method.getName()).append(":function(){return prompt('").append(name)
                        .append(":").append(method.getName())
                        .append("',JSON.stringify(Array.prototype.slice.call(arguments)));},");
            }
        }
        // The trailing comma before the closing brace is valid in a JavaScript object literal.
        mInjectJs = js.append("};").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 每个页面加载过程中注入一次
        if (newProgress <= 25) {
            // As progress rises, for example 10 resets the flag, 30 injects the script, and 80
            // does nothing.
            mIsInjected = false;
        } else if (!mIsInjected) {
            view.loadUrl(mInjectJs);
            mIsInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The prefix includes the colon, so a message such as "HostAppX:foo" does not match.
        if (message == null || !message.startsWith(mName + ":")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // "HostApp:foo" gives the method name "foo", and defaultValue carries the JSON arguments.
        // Whatever call returns, null included, is handed back to the script.
        result.confirm(call(message.substring(mName.length() + 1), defaultValue));
        return true;
    }

    private String call(String methodName, String argsJson) {
        try {
            // Missing arguments are treated as an empty list.
            JSONArray args = new JSONArray(argsJson == null ? "[]" : argsJson);
            for (Method method : mScope.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The first public method with the right name and argument count is used.
                // Overloads with the same count depend on the order getMethods returns, and that
                // order is unspecified.
                if (!method.getName().equals(methodName) || types.length != args.length()) {
                    continue;
                }
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only int and boolean parameters are converted specially; every other
                    // parameter is given the argument as a String.
                    if (types[i] == int.class) {
                        values[i] = args.getInt(i);
                    } else if (types[i] == boolean.class) {
                        values[i] = args.getBoolean(i);
                    } else {
                        values[i] = args.getString(i);
                    }
                }
                // The receiver is null because the method is static; a void method or a null
                // result becomes the string "null".
                return String.valueOf(method.invoke(null, values));
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // Bad JSON, arguments of the wrong type, or an exception thrown inside the method all
            // give null.
            return null;
        }
        // No method with a matching name and argument count also gives null.
        return null;
    }
}
