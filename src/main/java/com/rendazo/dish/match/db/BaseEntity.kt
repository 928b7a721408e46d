package com.rendazo.dish.match.db

/**
 *
 * 实体类需要实现该接口
 *
 */
interface BaseEntity
