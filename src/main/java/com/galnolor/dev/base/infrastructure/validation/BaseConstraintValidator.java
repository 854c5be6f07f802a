/*
 * Base for Bean Validation validators: subclasses implement validate, and isValid turns a false
 * result, a CommonBusinessException or any other exception into a custom violation and returns
 * false. Each failure path looks up a localized message for the current locale in the bundle class
 * injected under the name exceptionMsg, replaces the default violation with it and logs business
 * and unknown failures. Subclasses may override the three failure hooks. Because the bundle class
 * is field-injected, the validator depends on Spring building it.
 */
package com.galnolor.dev.base.infrastructure.validation;

import com.galnolor.dev.base.infrastructure.exception.CommonBusinessException;
import com.galnolor.dev.base.infrastructure.message.MessageHelper;

import java.lang.annotation.Annotation;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;

public abstract class BaseConstraintValidator<A extends Annotation, T> implements ConstraintValidator<A, T> {

    private static final Logger log = LoggerFactory.getLogger(BaseConstraintValidator.class);

    /**
     * Raw Class handed to MessageHelper.getBundle to pick the message bundle.
     */
    @Autowired
    @Qualifier("exceptionMsg")
    private Class mExceptionMsg;


    @Override
    public boolean isValid(T value, ConstraintValidatorContext context) {
        try {
            boolean isValid = this.validate(value, context);
            // onNotValid runs only when validate returns false, and its false return becomes the
            // overall result.
            return isValid || onNotValid(value, context);
        } catch (CommonBusinessException e) {
            // Business exceptions are logged at warn level, anything else at error level in
            // onUnknownError.
            return onBusinessWarning(value, context, e);
        } catch (Exception e) {
            return onUnknownError(value, context, e);
        }
    }

    /**
     * 自定义验证实现，当验证不通过时，请直接返回false，系统会自动处理并使用混合参数构建异常信息。
     * 如果使用热加载与MessageHelper，需要把Key放在Bundle里面。
     * 国际化文字会在后台处理，此处不需要处理。
     *
     * <blockquote><pre>
     * if (someCondition()) {
     *     return true;
     * } else {
     *     return false;
     * }
     * </pre></blockquote>
     */
    protected abstract boolean validate(T value, ConstraintValidatorContext context) throws Exception;

    /**
     * 不通过时的自定义处理
     */
    protected boolean onNotValid(T value, ConstraintValidatorContext context) {
        // The annotation's default message template is used as a bundle key.
        String messageCode = context.getDefaultConstraintMessageTemplate();
        buildViolationWithMessage(messageCode, context);
        return false;
    }

    /**
     * 当方法抛出CommonBusinessException时，代表这是一个错误警告流程，只有在绝对安全的情况下可以用CommonBusinessException代表警告绕过该环节。
     */
    protected boolean onBusinessWarning(T value, ConstraintValidatorContext context, CommonBusinessException e) {
        // The exception message is treated as a bundle key; a message that is not a key is shown
        // verbatim.
        String msg = buildViolationWithMessage(e.getMessage(), context);
        log.warn(msg, e);
        return false;
    }

    /**
     * 当出现未知异常时，代表验证流程出了无法绕过的问题。
     */
    protected boolean onUnknownError(T value, ConstraintValidatorContext context, Exception e) {
        String msg = buildViolationWithMessage(e.getMessage(), context);
        log.error(msg, e);
        return false;
    }


    protected String buildViolationWithMessage(String msgCode, ConstraintValidatorContext context) {
        final ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
        Set<String> keys = resourceBundle.keySet();
        // Returns the localized text only when msgCode is an exact key: with key "user.missing" in
        // the bundle that code resolves to its text, while "foo" stays "foo"; a null code matches
        // no key.
        String msg = keys.stream().filter(it -> Objects.equals(it, msgCode)).findAny().map(it -> resourceBundle.getString(msgCode)).orElse(msgCode);
        // Without disabling, the default violation would be reported alongside the custom one.
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(msg).addConstraintViolation();
        return msg;
    }
}
