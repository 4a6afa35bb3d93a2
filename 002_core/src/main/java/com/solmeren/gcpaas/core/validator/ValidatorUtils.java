/*
 * Runs Bean Validation on an object with one shared validator and turns any violations into a
 * single PaasException.
 */
package com.solmeren.gcpaas.core.validator;

import com.solmeren.gcpaas.core.exception.PaasException;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * 实体校验工具
 */
public class ValidatorUtils {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * 按校验组校验实体，不通过时抛出PaasException
     */
    public static void validateEntity(Object object, Class<?>... groups) {
        // The violation messages are joined with semicolons, so two violations give "m1;m2"; when
        // no groups are passed, the Default group is checked.
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(object, groups);
        if (!violations.isEmpty()) {
            throw new PaasException(violations.stream().map(ConstraintViolation::getMessage).collect(Collectors.joining(";")));
        }
    }
}
