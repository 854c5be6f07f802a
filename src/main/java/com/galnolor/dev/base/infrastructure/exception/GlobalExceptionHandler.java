/*
 * Turns exceptions thrown by controllers into Response error bodies carrying a code and a message,
 * and logs all of them except unauthorized ones. Validation, binding and parameter errors get code
 * 400, a missing handler 404, unauthorized access 401, business errors their own code, and
 * anything else 500. Several handlers translate the message by looking it up as a key in a
 * resource bundle chosen by the exceptionMsg class and the request locale, falling back to the raw
 * text. Only the business and catch-all handlers log the stack trace.
 */
package com.galnolor.dev.base.infrastructure.exception;

import com.galnolor.dev.base.infrastructure.message.MessageHelper;
import com.galnolor.dev.base.ui.dto.response.Response;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/*
 * 统一异常处理
 * */
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Class bean named exceptionMsg, passed with the current locale to MessageHelper to load the
     * message bundle.
     */
    @Autowired
    @Qualifier("exceptionMsg")
    private Class mExceptionMsg;

    @ExceptionHandler(BindException.class)
    @ResponseBody
    public Response handleBindException(BindException e, HttpServletRequest request) {
        // The message comes from the first binding error, already translated through the bundle.
        return saveErrorAndSend(request, getBindingResultErrorMessage(e.getBindingResult()), HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseBody
    public Response handleConstraintViolationException(ConstraintViolationException e, HttpServletRequest request) {
        String message;
        // With no violations attached, the exception's own message is used.
        if (e.getConstraintViolations() == null || e.getConstraintViolations().isEmpty()) {
            message = e.getMessage();

        } else {
            final Set<ConstraintViolation<?>> constraintViolations = e.getConstraintViolations();
            // Only one violation is reported; with several, which one comes first depends on the
            // set's iteration order.
            final ConstraintViolation<?> violation = constraintViolations.iterator().next();
            message = violation.getMessage();
        }
        ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
        final Set<String> keys = resourceBundle.keySet();
        // Bundle lookup: if the text equals a bundle key, the key's value replaces it; otherwise
        // the text is sent unchanged.
        final String msg = keys.stream().filter(it -> Objects.equals(it, message)).findAny()
                .map(it -> resourceBundle.getString(message)).orElse(message);
        return saveErrorAndSend(request, msg, HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(DataIntegrityViolationException.class)
    @ResponseBody
    public Response handleDataIntegrityViolationException(DataIntegrityViolationException e, HttpServletRequest request) {
        // Sends the root cause's message, or this exception's own message when it has no cause.
        return saveErrorAndSend(request, e.getMostSpecificCause().getMessage(), HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    public Response handleMethodArgumentNotValidException(MethodArgumentNotValidException e, HttpServletRequest request) {
        // The already resolved message is looked up in the bundle a second time; it changes again
        // only if the translated text is itself a key.
        final String msgCode = getBindingResultErrorMessage(e.getBindingResult());
        ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
        final Set<String> keys = resourceBundle.keySet();
        final String msg = keys.stream().filter(it -> Objects.equals(it, msgCode)).findAny()
                .map(it -> resourceBundle.getString(msgCode)).orElse(msgCode);
        return saveErrorAndSend(request, msg, HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(UnauthorizedException.class)
    @ResponseBody
    public Response handleUnauthorizedException(UnauthorizedException e, HttpServletRequest request) {
        // Not logged; the message is the class name "UnauthorizedException" and the code is 401.
        return Response.error(e.getClass().getSimpleName(), HttpStatus.UNAUTHORIZED.value());
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseBody
    public Response handleMissingServletRequestParameterException(MissingServletRequestParameterException e, HttpServletRequest request) {
        // For example, a missing page parameter yields 缺失参数page.
        final String message = "缺失参数" + e.getParameterName();
        return saveErrorAndSend(request, message, HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseBody
    public Response handleMethodArgumentTypeMismatchException(MethodArgumentTypeMismatchException e, HttpServletRequest request) {
        // For example, a non-numeric id parameter yields 参数id类型错误.
        final String message = "参数" + e.getName() + "类型错误";
        return saveErrorAndSend(request, message, HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler(HttpMessageConversionException.class)
    @ResponseBody
    public Response handleHttpMessageNotReadableException(HttpMessageConversionException e, HttpServletRequest request) {
        // Any body that cannot be read or written gets this one fixed message, with no field
        // detail.
        final String message = "参数类型错误";
        return saveErrorAndSend(request, message, HttpStatus.BAD_REQUEST.value(), e);
    }

    @ExceptionHandler({NoHandlerFoundException.class})
    @ResponseBody
    public Response handleNoHandlerFoundException(NoHandlerFoundException e, HttpServletRequest request) {
        // Reached only if the dispatcher is configured to throw NoHandlerFoundException for
        // unmapped URLs.
        return saveErrorAndSend(request, e.getMessage(), HttpStatus.NOT_FOUND.value(), e);
    }

    @ExceptionHandler(CommonBusinessException.class)
    @ResponseBody
    public Response handleCommonBusinessException(CommonBusinessException e, HttpServletRequest request) {

        ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
        final Set<String> keys = resourceBundle.keySet();
        final String msg = keys.stream().filter(it -> Objects.equals(it, e.getMessage())).findAny()
                .map(it -> resourceBundle.getString(e.getMessage())).orElse(e.getMessage());

        // The response code is the exception's own code rather than a fixed HTTP status, and the
        // stack trace is logged.
        return saveErrorAndSend(request, msg, e.getCode(), e, true);
    }

    /**
     * Spring prefers the most specific matching handler, so this runs only for exceptions that
     * none of the others match.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Response handleException(Exception e, HttpServletRequest request) {
        ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
        final Set<String> keys = resourceBundle.keySet();
        // A null message matches no key and is passed through as null.
        final String msg = keys.stream().filter(it -> Objects.equals(it, e.getMessage())).findAny()
                .map(it -> resourceBundle.getString(e.getMessage())).orElse(e.getMessage());
        return saveErrorAndSend(request, msg, HttpStatus.INTERNAL_SERVER_ERROR.value(), e, true);
    }

    /**
     * Returns the translated message of the first error, or an empty string when there are none.
     */
    private String getBindingResultErrorMessage(BindingResult bindingResult) {
        List<ObjectError> errors = bindingResult.getAllErrors();
        if (!CollectionUtils.isEmpty(errors)) {
            // A null default message becomes an empty string, which is then looked up as a key
            // like any other.
            final String msgCode = Strings.nullToEmpty(errors.get(0).getDefaultMessage());
            ResourceBundle resourceBundle = MessageHelper.getBundle(mExceptionMsg, LocaleContextHolder.getLocale());
            final Set<String> keys = resourceBundle.keySet();
            return keys.stream().filter(it -> Objects.equals(it, msgCode)).findAny()
                    .map(it -> resourceBundle.getString(msgCode)).orElse(msgCode);
        }
        return "";
    }

    /**
     * Builds the error body and logs the message at error level; the stack trace is included only
     * when logStackTrace is true.
     */
    private Response saveErrorAndSend(HttpServletRequest request, String
            message, int code, Exception e, boolean logStackTrace) {

        Response response = Response.error(message, code);
        if (logStackTrace) {
            log.error(message, e);
        } else {
            log.error(message);
        }
        return response;
    }

    /**
     * Short form used by the client-error handlers: logs the message without a stack trace.
     */
    private Response saveErrorAndSend(HttpServletRequest request, String message, int code, Exception e) {
        return saveErrorAndSend(request, message, code, e, false);
    }
}
