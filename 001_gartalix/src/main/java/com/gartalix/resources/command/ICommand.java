package com.gartalix.resources.command;

import com.gartalix.resources.dialect.IDialect;

/**
 * 查询指令: 一个条件, 通过 relation 与前一条指令连接.
 */
public interface ICommand {

    Constants.RELATION getRelation();

    /**
     * 在读取指令内容前调用, 按方言准备好指令. 可重复调用.
     */
    void build(IDialect dialect);
}
